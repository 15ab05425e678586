/*
 * Attaches a FuseApplication to a Robolectric host whose sourceDir points at a freshly written
 * APK. It then checks that the start filled the installer singleton and read the build info, and
 * that it extracted the secondary dex files into the code cache. Finally it confirms that the main
 * thread now runs under a CrashThreadGroup.
 */
package app.multidex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FuseApplicationTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void startInstallsFromTheApkAndExtractsItsSecondaryDexFiles() throws Exception {
        // Index 1 becomes the primary classes.dex, so only classes2.dex and classes3.dex are
        // secondary and should be extracted.
        File apk = new TestApk("").dex(1, 2, 3).write(temp.getRoot());
        Application host = RuntimeEnvironment.getApplication();
        // The path has to be in place before attachBaseContext, because the start reads the APK
        // from it.
        host.getApplicationInfo().sourceDir = apk.getPath();

        FuseApplication application = new FuseApplication();
        application.attachBaseContext(host.getBaseContext());

        MultiDexInstaller installer = MultiDexInstaller.getInstance();
        assertEquals(application, installer.application);
        // TestApk's constructor writes this package name and version name into data file 1.
        assertEquals("com.example.app", installer.buildInfo.packageName);
        assertEquals("4.2", installer.buildInfo.versionName);
        File sources = new File(application.getCodeCacheDir(), "secondary-dexes");
        // Each secondary dex is rewrapped as a single classes.dex entry inside its own
        // classesN.zip.
        assertArrayEquals("classes2.dex".getBytes(), TestApk.read(new File(sources, "classes2.zip"), "classes.dex"));
        assertArrayEquals("classes3.dex".getBytes(), TestApk.read(new File(sources, "classes3.zip"), "classes.dex"));

        boolean underCrashGroup = false;
        // The loop walks from the main thread's group up through every parent, because the crash
        // group may be an ancestor rather than the direct group.
        for (ThreadGroup g = Looper.getMainLooper().getThread().getThreadGroup(); g != null; g = g.getParent()) {
            underCrashGroup |= g instanceof CrashThreadGroup;
        }
        assertTrue(underCrashGroup);
    }
}
