/*
 * A thread group that sends each uncaught exception to CrashHandler.handleUncaught, together with
 * a ForwardingExceptionHandler that can fall back to the standard ThreadGroup handling.
 */
package app.multidex;

final class CrashThreadGroup extends ThreadGroup {
    private final Thread.UncaughtExceptionHandler handler = new ForwardingExceptionHandler(this);

    CrashThreadGroup(ThreadGroup threadGroup) {
        super(threadGroup, "crash-handler");
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable th) {
        CrashHandler.handleUncaught(this.handler, thread, th);
    }

    /**
     * Gives ForwardingExceptionHandler a way to reach ThreadGroup's inherited handling, which this
     * class's own uncaughtException override would otherwise hide.
     */
    void superUncaughtException(Thread thread, Throwable th) {
        super.uncaughtException(thread, th);
    }
}
