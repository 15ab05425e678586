/*
 * Builds APK zips in memory one entry at a time, then writes them out as app.apk and wraps them in
 * an ApkDepot or an installer. The constructor always adds data files 1 and 2, so every APK
 * carries build info and config. Further data files, dex entries and raw entries follow through
 * chained calls. write closes the zip, so no entries can be added after it.
 */
package app.multidex;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Writes APKs (zips) for the tests, and the installer that the start makes over one. */
final class TestApk {
    /**
     * The zip is written into this buffer, and nothing reaches disk until write.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final ZipOutputStream zip = new ZipOutputStream(bytes);

    /** Data files 1 and 2: the build info, then the config naming crashActivity. */
    TestApk(String crashActivity) throws IOException {
        // The long literal needs its L suffix so that data sends it through writeLong; the other
        // values go out as ints and strings.
        data(1, "com.example.app", 7, 42, "4.2", 1700000000000L, "2023-11-14 22:13", "abc123", "pkg-9");
        data(2, crashActivity);
    }

    /** Data file n, each value written as DataOutputStream writes its type. */
    TestApk data(int n, Object... values) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(data);
        for (Object value : values) {
            if (value instanceof String) {
                out.writeUTF((String) value);
            } else if (value instanceof Long) {
                out.writeLong((Long) value);
            } else {
                // Any value that is neither a String nor a Long is cast to Integer, so other types
                // fail with ClassCastException.
                out.writeInt((Integer) value);
            }
        }
        return entry("assets/multidex/" + n + ".dat", data.toByteArray());
    }

    /** classes<n>.dex holding its own name as bytes. */
    TestApk dex(int... indexes) throws IOException {
        for (int n : indexes) {
            // Index 1 maps to the primary classes.dex, and any other index n maps to classesn.dex,
            // for example 3 gives classes3.dex.
            String name = "classes" + (n == 1 ? "" : n) + ".dex";
            entry(name, name.getBytes(StandardCharsets.UTF_8));
        }
        return this;
    }

    TestApk entry(String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
        return this;
    }

    File write(File dir) throws IOException {
        // Closing writes the zip's central directory, so the bytes are incomplete before this
        // point and no entries can be added after it.
        zip.close();
        // The name is fixed, so two APKs written to one folder overwrite each other.
        File apk = new File(dir, "app.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(bytes.toByteArray());
        }
        return apk;
    }

    /** The depot over this APK, its sources folder beside it. */
    ApkDepot depot(File dir) throws IOException {
        // Writing the APK happens as a side effect, so this closes the builder's zip.
        return new ApkDepot(write(dir), new File(dir, "sources"));
    }

    /** The installer over the depot, as the start makes it. */
    static MultiDexInstaller install(ApkDepot depot) {
        return new MultiDexInstaller(RuntimeEnvironment.getApplication(), depot);
    }

    static byte[] read(File zip, String entry) throws IOException {
        // Returns the whole uncompressed content of the named entry, and closes the ZipFile once
        // it has been read.
        try (java.util.zip.ZipFile file = new java.util.zip.ZipFile(zip)) {
            return file.getInputStream(file.getEntry(entry)).readAllBytes();
        }
    }

    static String text(File file) throws IOException {
        // Decodes the file's bytes as UTF-8.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
