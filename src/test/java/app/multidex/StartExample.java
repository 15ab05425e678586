/*
 * Runs the whole start against a real APK, then prints the build info decoded from it and the
 * files extracted into the secondary-dexes folder.
 */
package app.multidex;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;

/**
 * Starts the library on the APK that -Dapk names, playing the host's part: Robolectric leaves
 * sourceDir null, so this sets it before FuseApplication is attached. Not a *Test, so mvn test
 * leaves it out; README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        // Sends Robolectric's log output to stdout, so the library's logging shows during the run.
        ShadowLog.stream = System.out;
        Application host = RuntimeEnvironment.getApplication();
        host.getApplicationInfo().sourceDir = System.getProperty("apk");

        FuseApplication application = new FuseApplication();
        application.attachBaseContext(host.getBaseContext());

        BuildInfo build = MultiDexInstaller.getInstance().buildInfo;
        System.out.println("build: " + build.packageName + " " + build.versionName + " (" + build.versionCode
                + "), built " + build.buildTime + ", revision " + build.revision);
        // listFiles gives null if the folder was never created, and Arrays.toString then prints
        // null.
        File[] extracted = new File(application.getCodeCacheDir(), "secondary-dexes").listFiles();
        System.out.println("extracted: " + Arrays.toString(extracted));
    }
}
