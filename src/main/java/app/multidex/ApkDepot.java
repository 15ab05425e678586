/*
 * Gives the other classes read access to the APK's zip entries and names the files they write.
 * Callers find an entry by name with findEntry, then stream it with openEntry. getBlockMd5File
 * places block files under the sources folder. putBlock keeps block bytes by index in a map that
 * several threads may fill at once.
 */
package app.multidex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The app's APK opened as a zip, with the folder that its secondary dex zips and block files go
 * to. The zip stays open for the life of the depot.
 */
public final class ApkDepot {
    /**
     * The name prefix of the block files.
     */
    final String digestName = "block-md5-";
    /**
     * A concurrent map lets tasks on the shared executor put blocks at the same time. Each block
     * is keyed by its index.
     */
    final Map<Integer, byte[]> blocks = new ConcurrentHashMap<>();
    private final ZipFile apk;
    private final File sourcesDir;

    public ApkDepot(File apk, File sourcesDir) throws IOException {
        this.apk = new ZipFile(apk);
        this.sourcesDir = sourcesDir;
    }

    /**
     * Null when the APK has no entry of that name.
     */
    ZipEntry findEntry(String name) {
        return this.apk.getEntry(name);
    }

    InputStream openEntry(ZipEntry entry) throws IOException {
        return this.apk.getInputStream(entry);
    }

    /**
     * Made on first use.
     */
    File getSourcesDir() {
        this.sourcesDir.mkdirs();
        return this.sourcesDir;
    }

    File getBlockMd5File(int index) {
        // For index 3 this gives the file block-md5-3 inside the sources folder, and the folder is
        // created first if needed.
        return new File(this.getSourcesDir(), this.digestName + index);
    }

    void putBlock(int index, byte[] data) {
        this.blocks.put(index, data);
    }
}
