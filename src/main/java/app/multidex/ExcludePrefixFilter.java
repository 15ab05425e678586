/*
 * Accepts files whose name does not start with the prefix; with prefix "tmp", "tmp1.dex" is
 * rejected.
 */
package app.multidex;

import java.io.File;
import java.io.FileFilter;

final class ExcludePrefixFilter implements FileFilter {
    private String prefix;

    ExcludePrefixFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public final boolean accept(File file) {
        return !file.getName().startsWith(prefix);
    }
}
