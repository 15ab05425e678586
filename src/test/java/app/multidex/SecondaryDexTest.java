/*
 * Covers the ways secondary dex entries in an APK become zip files in the depot's sources folder.
 * SecondaryDexExtractor scans classesN.dex upward from 2, while SecondaryDexZipper follows the
 * index table in data file 3. The tests also check loading those zips into DexFile2 with failures
 * collected, injecting native library folders ahead of a PathClassLoader's own, and ExtractTask
 * overwriting a block file while recording the block.
 */
package app.multidex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dalvik.system.PathClassLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SecondaryDexTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void scanExtractsUntilTheFirstMissingIndexAfterClearingStaleFiles() throws Exception {
        // Index 4 is absent, so the scan stops after classes3.dex and never reaches classes5.dex.
        ApkDepot depot = new TestApk("").dex(1, 2, 3, 5).depot(temp.getRoot());
        File stale = new File(depot.getSourcesDir(), "old.zip");
        // The scan must remove this leftover file in the sources folder.
        assertTrue(stale.createNewFile());

        File[] files = new SecondaryDexExtractor().findDexFiles(depot);

        assertEquals(2, files.length);
        assertEquals("classes2.zip", files[0].getName());
        assertEquals("classes3.zip", files[1].getName());
        assertArrayEquals("classes3.dex".getBytes(), TestApk.read(files[1], "classes.dex"));
        assertFalse(stale.exists());
    }

    @Test
    public void indexTableExtractsInStoredOrder() throws Exception {
        // Data file 3 reads as a count of 2, then the pairs (7, 3) and (4, 2). That yields
        // classes7.zip holding classes3.dex and classes4.zip holding classes2.dex.
        ApkDepot depot = new TestApk("").dex(2, 3).data(3, 2, 7, 3, 4, 2).depot(temp.getRoot());
        // An installer is created over the depot before the zipper runs.
        TestApk.install(depot);

        File[] files = new SecondaryDexZipper().findDexFiles(depot);

        assertEquals("classes7.zip", files[0].getName());
        assertEquals("classes4.zip", files[1].getName());
        assertArrayEquals("classes3.dex".getBytes(), TestApk.read(files[0], "classes.dex"));
        assertArrayEquals("classes2.dex".getBytes(), TestApk.read(files[1], "classes.dex"));
    }

    @Test
    public void indexTableFailsOnAMissingDexAndGivesNothingForNoEntries() throws Exception {
        // The pair (2, 9) names classes9.dex, which this APK lacks, so the zip cannot be built and
        // an IOException is thrown. Each depot here gets its own folder, since write always names
        // the APK app.apk.
        ApkDepot missing = new TestApk("").dex(2).data(3, 1, 2, 9).depot(temp.newFolder());
        TestApk.install(missing);
        try {
            new SecondaryDexZipper().findDexFiles(missing);
            fail();
        } catch (Exception exc) {
            assertTrue(exc instanceof IOException);
            assertTrue(exc.getMessage().startsWith("Could not create zip file "));
        }
        // A count of 0 yields an empty array, not an error.
        ApkDepot empty = new TestApk("").data(3, 0).depot(temp.newFolder());
        TestApk.install(empty);
        assertEquals(0, new SecondaryDexZipper().findDexFiles(empty).length);
    }

    @Test
    public void loadAllGivesOneDexFilePerLoadableFileAndCollectsFailures() throws Exception {
        File[] files = new SecondaryDexExtractor().findDexFiles(new TestApk("").dex(2, 3).depot(temp.getRoot()));
        List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());

        // The null slot fails with a NullPointerException that lands in errors, while both real
        // files still load. The result holds only the files that loaded.
        DexFile2[] loaded = DexFile2.loadAll(new File[]{files[0], null, files[1]}, temp.newFolder(), errors);

        assertEquals(2, loaded.length);
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof NullPointerException);
    }

    @Test
    public void injectedLibraryFoldersAreSearchedFirst() throws Exception {
        File own = temp.newFolder("own");
        File plugin = temp.newFolder("plugin");
        assertTrue(new File(own, "libdemo.so").createNewFile());
        assertTrue(new File(plugin, "libdemo.so").createNewFile());
        // The dex path is empty; the own folder is the loader's only library path.
        PathClassLoader loader = new PathClassLoader("", own.getPath(), getClass().getClassLoader());
        PluginInfo pluginInfo = new PluginInfo(loader);

        // With no folders injected, the lookup still finds the loader's own copy.
        SecondaryDexInjector.install(pluginInfo, new File[0]);
        assertEquals(new File(own, "libdemo.so").getPath(), loader.findLibrary("demo"));
        // Once the plugin folder is injected, its copy is returned, so injected folders are
        // searched before the loader's own.
        SecondaryDexInjector.install(pluginInfo, new File[]{plugin});
        assertEquals(new File(plugin, "libdemo.so").getPath(), loader.findLibrary("demo"));
    }

    @Test
    public void extractTaskReplacesTheBlockFileAndRecordsTheBlock() throws Exception {
        ApkDepot depot = new TestApk("").depot(temp.getRoot());
        // These four existing bytes must be replaced by the two-byte block, not appended to.
        FileUtils.writeBytes(new byte[]{9, 9, 9, 9}, depot.getBlockMd5File(4));
        byte[] block = {1, 2};

        ExtractionResult result = new ExtractTask(depot, block, 4).call();

        assertEquals(depot.getBlockMd5File(4), result.file);
        // value echoes back the block index passed to the task.
        assertEquals(4, result.value);
        assertArrayEquals(block, java.nio.file.Files.readAllBytes(result.file.toPath()));
        // The block is also kept in depot.blocks under index 4.
        assertArrayEquals(block, depot.blocks.get(4));
    }
}
