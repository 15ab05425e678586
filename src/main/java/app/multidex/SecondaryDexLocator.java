package app.multidex;

import java.io.File;

/**
 * Finds the APK's secondary dex files and extracts them to the depot's sources folder.
 */
abstract class SecondaryDexLocator {
    abstract File[] findDexFiles(ApkDepot depot);
}
