/*
 * Writes one block of bytes to the depot's file for its index, registers the same bytes with the
 * depot, and returns a result naming that file and index.
 */
package app.multidex;

import java.io.File;
import java.util.concurrent.Callable;

public final class ExtractTask implements Callable<ExtractionResult> {
    private final byte[] data;
    private final int index;
    private final ApkDepot depot;

    @Override
    public final ExtractionResult call() {
        File file = this.depot.getBlockMd5File(this.index);
        // Any old file at that path is removed before the new bytes are written.
        if (file.exists()) {
            FileUtils.deleteFiles(new File[]{file});
        }
        FileUtils.writeBytes(this.data, file);
        this.depot.putBlock(this.index, this.data);
        // The success flag is always true here; problems can surface only as exceptions from the
        // calls above.
        return new ExtractionResult(file, this.index, true);
    }

    public ExtractTask(ApkDepot depot, byte[] data, int index) {
        this.depot = depot;
        this.data = data;
        this.index = index;
    }
}
