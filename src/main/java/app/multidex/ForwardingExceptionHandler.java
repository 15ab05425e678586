/*
 * Hands uncaught exceptions back to the owning CrashThreadGroup's inherited ThreadGroup handling,
 * so the call bypasses the group's override and does not loop back into CrashHandler.
 */
package app.multidex;

final class ForwardingExceptionHandler implements Thread.UncaughtExceptionHandler {
    private CrashThreadGroup group;

    ForwardingExceptionHandler(CrashThreadGroup group) {
        this.group = group;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable exc) {
        this.group.superUncaughtException(thread, exc);
    }
}
