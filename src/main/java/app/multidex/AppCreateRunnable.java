/*
 * Defers a call to the given FuseApplication's onCreate until run is invoked, on whichever thread
 * runs it.
 */
package app.multidex;

final class AppCreateRunnable implements Runnable {
    private FuseApplication application;

    AppCreateRunnable(FuseApplication application) {
        this.application = application;
    }

    @Override
    public final void run() {
        this.application.onCreate();
    }
}
