package app.multidex;

final class ForwardingExceptionHandler implements Thread.UncaughtExceptionHandler {
    private CrashThreadGroup group;

    private ForwardingExceptionHandler(CrashThreadGroup group) {
        this.group = group;
    }

    /**
     * The byte parameter is unused; it only gives this constructor a different signature.
     */
    ForwardingExceptionHandler(CrashThreadGroup group, byte marker) {
        this(group);
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable exc) {
        // Calls the default group handling directly, bypassing CrashThreadGroup's override, so the
        // exception does not loop back into CrashHandler.
        this.group.superUncaughtException(thread, exc);
    }
}
