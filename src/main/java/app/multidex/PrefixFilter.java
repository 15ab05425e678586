/*
 * Accepts file names that are non-null and do not start with the depot's digestName, so files with
 * that prefix are filtered out.
 */
package app.multidex;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixFilter implements FilenameFilter {
    private ApkDepot depot;

    PrefixFilter(ApkDepot depot) {
        this.depot = depot;
    }

    @Override
    public final boolean accept(File dir, String name) {
        return name != null && !name.startsWith(this.depot.digestName);
    }
}
