/*
 * Loads dex files concurrently into DexFile2 instances. loadAll submits one DexLoadTask per path
 * to the shared DepotLoader executor. It then waits on the futures in submission order, so the
 * result keeps the input order, minus any task that returned null. loadOne wraps a single file in
 * a DexFileWrapper and records any failure in the caller's error list instead of throwing.
 */
package app.multidex;

import android.annotation.TargetApi;
import android.os.SystemClock;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

@TargetApi(9)
abstract class DexFile2 implements Closeable, DexLoaderFactory {
    public abstract Enumeration<String> entries();

    static DexFile2[] loadAll(File[] paths, File output, List<Throwable> errorCollector) {
        long startTime = SystemClock.elapsedRealtime();
        try {
            List<Future<DexFile2>> futureFiles = new ArrayList<>();
            ExecutorService executor = DepotLoader.getExecutor();
            for (File path : paths) {
                futureFiles.add(executor.submit(new DexLoadTask(path, output, errorCollector)));
            }
            List<DexFile2> loadedList = new ArrayList<>();
            for (Future<DexFile2> future : futureFiles) {
                DexFile2 loaded;
                try {
                    loaded = future.get();
                    if (loaded != null) {
                        loadedList.add(loaded);
                    }
                } catch (InterruptedException ignored) {
                } catch (ExecutionException exc) {
                    // A task that threw is not collected as an error; it aborts the whole load as
                    // a RuntimeException.
                    throw new RuntimeException(exc);
                }
            }
            return loadedList.toArray(new DexFile2[loadedList.size()]);
        } finally {
            // This is logged in seconds even when loading throws; for example, 1500 ms logs 1.5.
            long totalTime = SystemClock.elapsedRealtime() - startTime;
            Log.i("test_fuse_dex_file", "load dex list cost: " + (totalTime / 1000.0d));
        }
    }

    static DexFile2 loadOne(File target, File output, List<Throwable> errorCollector) {
        DexFile2 wrapper = null;
        try {
            // On failure the method returns null, and the throwable goes into errorCollector,
            // which must be non-null.
            wrapper = new DexFileWrapper(target, output);
        } catch (Throwable exc) {
            errorCollector.add(exc);
        }
        return wrapper;
    }
}
