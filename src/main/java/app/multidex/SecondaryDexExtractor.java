/*
 * Extracts the secondary dex entries of the depot's APK into the depot's sources directory.
 * findDexFiles first deletes the files listed through an ExcludePrefixFilter for "classes". It
 * then walks classes2.dex, classes3.dex and onward until an entry is missing, writing each one as
 * classesN.zip and checking that it is a valid zip. Each file gets up to three attempts, and a
 * file that still fails aborts the whole run with an IOException. writeEntryToFile copies the
 * entry into a temporary zip as classes.dex, then renames it into place.
 */
package app.multidex;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class SecondaryDexExtractor extends SecondaryDexLocator {

    final File[] findDexFiles(ApkDepot depot) {
        try {
            File dexDir = depot.getSourcesDir();
            File[] oldDexFiles = dexDir.listFiles(new ExcludePrefixFilter("classes"));
            // listFiles returns null on an I/O error or when the path is not a directory; cleanup
            // is then skipped, but extraction still proceeds.
            if (oldDexFiles == null) {
                Log.w("test_fuse_debug_extra", "Failed to list secondary dex dir content (" + dexDir.getPath() + ").");
            } else {
                FileUtils.deleteFiles(oldDexFiles);
            }

            List<File> foundFiles = new ArrayList<>();
            // Numbering starts at 2; for example, an APK with classes2.dex and classes3.dex yields
            // classes2.zip and classes3.zip.
            int dexIndex = 2;
            while (true) {
                ZipEntry entry = depot.findEntry("classes" + dexIndex + ".dex");
                if (entry == null) {
                    // The first missing index ends the scan, so with classes2.dex and classes4.dex
                    // only classes2 is extracted.
                    return foundFiles.toArray(new File[foundFiles.size()]);
                }

                String fileName = "classes" + dexIndex + ".zip";
                File targetFile = new File(dexDir, fileName);
                Log.i("test_fuse_debug_extra", "Extraction is needed for file " + targetFile);

                boolean isExtractionSuccess = false;
                int currentAttempt = 0;
                while (currentAttempt < 3 && !isExtractionSuccess) {
                    currentAttempt++;
                    writeEntryToFile(depot, entry, targetFile, "classes");
                    isExtractionSuccess = FileUtils.isValidZip(targetFile);
                    Log.i("test_fuse_debug_extra", "Extraction " + (isExtractionSuccess ? "success" : "failed") + " - length " + targetFile.getAbsolutePath() + ": " + targetFile.length());
                    if (!isExtractionSuccess) {
                        // A corrupt file is removed before the next attempt; a failed delete is
                        // only logged, and the next attempt still runs.
                        targetFile.delete();
                        if (targetFile.exists()) {
                            Log.w("test_fuse_debug_extra", "Failed to delete corrupted secondary dex '" + targetFile.getPath() + "'");
                        }
                    }
                }
                if (!isExtractionSuccess) {
                    throw new IOException("Could not create zip file " + targetFile.getAbsolutePath() + " for secondary dex (" + dexIndex + ")");
                }

                foundFiles.add(targetFile);
                dexIndex++;
            }
        } catch (Throwable th) {
            // Checked exceptions, including the IOException above, escape unwrapped even though
            // the method declares none.
            throw sneakyRethrow(th);
        }
    }

    /**
     * Copies one APK entry into outFile as a single-entry zip. The source stream is always closed,
     * and the temporary file is always removed if it still exists.
     */
    static void writeEntryToFile(ApkDepot depot, ZipEntry entry, File outFile, String prefix) throws IOException {
        InputStream is = null;
        ZipOutputStream zos = null;
        File tmp = null;
        try {
            is = depot.openEntry(entry);
            // The temporary file is placed in the target's directory, so the rename below stays
            // within one filesystem.
            tmp = File.createTempFile(prefix, ".zip", outFile.getParentFile());
            Log.i("test_fuse_debug_extra", "Extracting " + tmp.getPath());
            try {
                zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
                ZipEntry extractedEntry = new ZipEntry("classes.dex");
                // Method, CRC, size and time come from the source entry; for a STORED entry,
                // ZipOutputStream needs the size and CRC before any data is written.
                extractedEntry.setMethod(entry.getMethod());
                extractedEntry.setCrc(entry.getCrc());
                extractedEntry.setSize(entry.getSize());
                extractedEntry.setTime(entry.getTime());
                zos.putNextEntry(extractedEntry);

                int count = 0;
                byte[] buffer = new byte[16384];
                // The entry's bytes are copied in 16 KB chunks until end of stream.
                while ((count = is.read(buffer)) != -1) {
                    zos.write(buffer, 0, count);
                }
                zos.closeEntry();
                zos.flush();
            } finally {
                FileUtils.closeQuietly(zos);
            }
            Log.i("test_fuse_debug_extra", "Renaming to " + outFile.getPath());
            // An existing outFile or a failed move makes renameTo return false, and this becomes
            // an IOException.
            if (!tmp.renameTo(outFile)) {
                throw new IOException("Failed to rename \"" + tmp.getAbsolutePath() + "\" to \"" + outFile.getAbsolutePath() + "\"");
            }
        } finally {
            FileUtils.closeQuietly(is);
            if (tmp != null) {
                // After a successful rename, tmp no longer exists, so this delete only cleans up
                // after a failure.
                tmp.delete();
            }
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable th) throws T {
        throw (T) th;
    }
}
