/*
 * An unchecked exception built for a given thread and cause, with its message computed when it is
 * constructed.
 */
package app.multidex;

/**
 * Carries the build and thread info of CrashHandler.buildExtraInfo for a throwable that could not
 * be decorated in place; that throwable is the cause.
 */
final class ThreadException extends RuntimeException {
    ThreadException(Thread thread, Throwable cause) {
        super(CrashHandler.buildExtraInfo(thread), cause);
    }
}
