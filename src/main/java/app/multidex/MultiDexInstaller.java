/*
 * Reads the install's data files out of the APK when constructed, then publishes itself as the
 * current install. getDataReader loads a whole entry into memory and returns a fresh reader each
 * time, so callers read independently of each other. The depot must be open, and data files 1 and
 * 2 must exist, because their readers go straight into BuildInfo and InstallerConfig.
 */
package app.multidex;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.zip.ZipEntry;

/**
 * The install of one application: its build info and settings, read from the APK's data files,
 * and the folders its crash logs go to. The last one made is the one getInstance returns.
 */
public final class MultiDexInstaller {
    /**
     * volatile, so a thread other than the constructing one sees the fully built object.
     */
    private static volatile MultiDexInstaller instance;

    public final Application application;
    public final BuildInfo buildInfo;
    public final InstallerConfig config;
    final StorageLocator storage;
    private final ApkDepot depot;

    public MultiDexInstaller(Application application, ApkDepot depot) {
        this.application = application;
        this.depot = depot;
        this.storage = new StorageLocator(application);
        this.buildInfo = new BuildInfo(this.getDataReader(1));
        this.config = new InstallerConfig(this.getDataReader(2));
        // Assigned last, after every field is set, so getInstance never returns a half-built
        // installer. It returns null until the first one is made.
        instance = this;
    }

    public static MultiDexInstaller getInstance() {
        return instance;
    }

    /**
     * A new reader from the start of the APK's data file n, the entry assets/multidex/n.dat; null
     * when the APK has none.
     */
    public ExtendedDataInput getDataReader(int n) {
        ZipEntry entry = this.depot.findEntry("assets/multidex/" + n + ".dat");
        if (entry == null) {
            return null;
        }
        try (InputStream in = this.depot.openEntry(entry)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The entry is copied in 8 KiB chunks. read may return fewer bytes than the buffer
            // holds, so only count bytes are written each time.
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, count);
            }
            return new ByteArrayDataReader(bytes.toByteArray());
        } catch (IOException exc) {
            throw new UncheckedIOException(exc);
        }
    }
}
