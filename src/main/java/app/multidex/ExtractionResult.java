/*
 * The outcome of one extraction task: the target file, its index, and whether it came out usable.
 */
package app.multidex;

import java.io.File;

public final class ExtractionResult {
    public final File file;
    /**
     * The index of the block or dex that was extracted.
     */
    public final int value;
    /**
     * False both when the entry was missing and when the written file does not open as a zip.
     */
    public final boolean extracted;

    ExtractionResult(File file, int value, boolean extracted) {
        this.file = file;
        this.value = value;
        this.extracted = extracted;
    }
}
