/*
 * Sets up the app's code in the base-context hook, before anything else runs. It opens the APK
 * into an ApkDepot and builds the installer that reads the data files. It then hooks crashes,
 * picks a locator based on whether data file 3 exists, and loads the dex files found, in parallel.
 * Each load failure is logged.
 */
package app.multidex;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Application that an app names in its manifest. When the host attaches it, it reads the
 * install from the APK, installs the crash handler, then extracts and loads the secondary dex
 * files.
 */
public class FuseApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        // super must run first so that getCodeCacheDir and getApplicationInfo have a context to
        // work with.
        super.attachBaseContext(base);
        File codeCache = this.getCodeCacheDir();
        ApkDepot depot;
        try {
            // This hook cannot throw IOException, so an APK that cannot be opened ends startup
            // with an unchecked exception.
            depot = new ApkDepot(new File(this.getApplicationInfo().sourceDir), new File(codeCache, "secondary-dexes"));
        } catch (IOException exc) {
            throw new UncheckedIOException(exc);
        }
        MultiDexInstaller installer = new MultiDexInstaller(this, depot);
        // The handler is installed before extraction and loading, so a crash during either one
        // goes through it.
        CrashHandler.install(installer);

        // Data file 3 is the index table of the secondary dex files; without it the APK is scanned.
        SecondaryDexLocator locator = installer.getDataReader(3) != null
                ? new SecondaryDexZipper() : new SecondaryDexExtractor();
        // The list is synchronized because load tasks add errors to it from pool threads.
        List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
        DexFile2[] loaded = DexFile2.loadAll(locator.findDexFiles(depot), new File(codeCache, "optimized-dexes"), errors);
        Log.i("test_fuse_dex_file", "loaded " + loaded.length + " secondary dex files, " + errors.size() + " failed");
        for (Throwable error : errors) {
            Log.w("test_fuse_dex_file", "Failed to load a secondary dex", error);
        }
    }
}
