/*
 * Adapts the platform DexFile to DexFile2, passing entries and close straight through to it.
 */
package app.multidex;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

/**
 * A dex file loaded by the platform, its optimized form kept in the output folder.
 */
final class DexFileWrapper extends DexFile2 {
    private final DexFile dexFile;

    DexFileWrapper(File target, File output) throws IOException {
        // The output folder must exist before loadDex writes into it. The result of mkdirs is
        // ignored here.
        output.mkdirs();
        // For target a/b.zip and output o, the optimized file goes to o/b.zip.dex.
        this.dexFile = DexFile.loadDex(target.getPath(), new File(output, target.getName() + ".dex").getPath(), 0);
    }

    @Override
    public Enumeration<String> entries() {
        return this.dexFile.entries();
    }

    @Override
    public void close() throws IOException {
        this.dexFile.close();
    }
}
