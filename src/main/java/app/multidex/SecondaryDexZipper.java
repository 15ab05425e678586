/*
 * Extracts secondary dex archives in parallel: it reads a count and that many IntPair entries from
 * the installer's data reader, submits one DexExtractionTask per entry to the shared executor, and
 * waits for them in submission order. The result array keeps entry order, an unsuccessful
 * extraction becomes an IOException, and every Throwable leaves unchecked through sneakyThrow.
 */
package app.multidex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

final class SecondaryDexZipper extends SecondaryDexLocator {
    SecondaryDexZipper() {
    }

    @Override
    final File[] findDexFiles(ApkDepot depot) {
        try {
            ExecutorService executor = DepotLoader.getExecutor();
            ExtendedDataInput reader = MultiDexInstaller.getInstance().getDataReader(3);
            int count = reader.readInt();
            // A negative count fails here, so the empty branch below is taken only for zero.
            IntPair[] indexes = new IntPair[count];
            for (int i = 0; i < count; i++) {
                indexes[i] = new IntPair(reader);
            }
            File[] secondaryFiles;
            if (count <= 0) {
                secondaryFiles = new File[0];
            } else {
                List<Future<ExtractionResult>> results = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    IntPair index = indexes[i];
                    // For an entry whose first value is 2, the task gets the name "classes2" and
                    // the suffix ".zip".
                    DexExtractionTask task = new DexExtractionTask(depot, depot.getSourcesDir(), index.second,
                            "classes" + index.first, ".zip", index);
                    results.add(executor.submit(task));
                }
                secondaryFiles = new File[results.size()];
                for (int i = 0; i < count; i++) {
                    // get blocks until that task finishes, and a task that threw surfaces as
                    // ExecutionException.
                    ExtractionResult r = results.get(i).get();
                    if (!r.extracted) {
                        throw new IOException("Could not create zip file " +
                                r.file.getAbsolutePath() + " for secondary dex (" + r.value + ")");
                    } else {
                        secondaryFiles[i] = r.file;
                    }
                }
            }
            return secondaryFiles;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
