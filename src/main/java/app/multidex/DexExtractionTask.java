/*
 * A Callable for the shared executor that copies one dex entry out of the APK and reports whether
 * the copy opens as a zip. It does not throw when the entry is missing or the copy fails. Instead
 * the caller checks extracted on the returned ExtractionResult.
 */
package app.multidex;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;

/**
 * Extracts the APK's classes<dexIndex>.dex into dir/<name><suffix> the way SecondaryDexExtractor
 * writes its zips. A missing entry or a failed copy gives a result that is not extracted.
 */
final class DexExtractionTask implements Callable<ExtractionResult> {
    private final ApkDepot depot;
    private final int dexIndex;
    private final File file;

    DexExtractionTask(ApkDepot depot, File dir, int dexIndex, String name, String suffix, IntPair pair) {
        this.depot = depot;
        this.dexIndex = dexIndex;
        // For folder d, name foo and suffix .zip, the target file is d/foo.zip.
        this.file = new File(dir, name + suffix);
    }

    @Override
    public ExtractionResult call() {
        // A dexIndex of 2 looks up the entry classes2.dex.
        ZipEntry entry = this.depot.findEntry("classes" + this.dexIndex + ".dex");
        boolean extracted = false;
        if (entry != null) {
            try {
                SecondaryDexExtractor.writeEntryToFile(this.depot, entry, this.file, "classes");
                // A file that was written but does not open as a zip still counts as not
                // extracted.
                extracted = FileUtils.isValidZip(this.file);
            } catch (IOException exc) {
                Log.w("test_fuse_debug_extra", "Failed to extract " + this.file, exc);
            }
        }
        return new ExtractionResult(this.file, this.dexIndex, extracted);
    }
}
