/*
 * Resolves the app's files folders from its Context and checks whether a folder can be written.
 */
package app.multidex;

import android.content.Context;

import java.io.File;

/**
 * The app's folders that crash logs may go to.
 */
final class StorageLocator {
    final Context application;

    StorageLocator(Context application) {
        this.application = application;
    }

    /**
     * Null when there is no external storage.
     */
    File getExternalDir() {
        return this.application.getExternalFilesDir(null);
    }

    File getInternalDir() {
        return this.application.getFilesDir();
    }

    /**
     * Makes the folder if it is missing; true when it is a writable folder.
     */
    static boolean isUsableDir(File dir) {
        // mkdirs returns false when the folder already exists, so the result is judged by
        // isDirectory and canWrite instead.
        dir.mkdirs();
        return dir.isDirectory() && dir.canWrite();
    }
}
