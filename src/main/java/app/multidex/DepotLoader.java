/*
 * Gives every caller in this package the same thread pool, created once when the class is loaded.
 */
package app.multidex;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the one executor that extracts and loads dex files in parallel. Its threads are daemons,
 * so they never keep the process alive.
 */
final class DepotLoader {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(
            Runtime.getRuntime().availableProcessors(), runnable -> {
                // Every thread gets the same name, which makes them easy to spot in stack traces.
                Thread thread = new Thread(runnable, "multidex-depot");
                thread.setDaemon(true);
                return thread;
            });

    private DepotLoader() {
    }

    static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
