/*
 * Wraps DexFile2.loadOne in a Callable so that loads can run on the shared executor.
 */
package app.multidex;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Loads one dex file on the shared executor. Gives null on failure, with the cause in
 * errorCollector, which every task of one load shares.
 */
final class DexLoadTask implements Callable<DexFile2> {
    private final File path;
    private final File output;
    /**
     * Tasks add to this list from pool threads, so it must be thread-safe. FuseApplication passes
     * a synchronized list.
     */
    private final List<Throwable> errorCollector;

    DexLoadTask(File path, File output, List<Throwable> errorCollector) {
        this.path = path;
        this.output = output;
        this.errorCollector = errorCollector;
    }

    @Override
    public DexFile2 call() {
        return DexFile2.loadOne(this.path, this.output, this.errorCollector);
    }
}
