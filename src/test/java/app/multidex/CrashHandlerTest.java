/*
 * Tests the crash handler under Robolectric by crashing a real thread after install. A recording
 * default handler is swapped in so the test can see what the crash handler passes on. The test
 * then checks the decorated message, the crash screen that was started and its extras, and the
 * location and contents of the crash log.
 */
package app.multidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    /**
     * A fresh folder for each test, which TestApk uses for the depot.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Installs with that crash screen, crashes a new thread and answers what the default handling got. */
    private Throwable crashAfterInstall(String crashActivity) throws Exception {
        CrashHandler.install(TestApk.install(new TestApk(crashActivity).depot(temp.getRoot())));
        AtomicReference<Throwable> handled = new AtomicReference<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The recording handler replaces the default only after install. finally restores the
        // previous handler so later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler((thread, th) -> handled.set(th));
        try {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom");
            }, "crasher");
            thread.start();
            // join waits until the thread has died, and with it the uncaught-exception handling,
            // so handled is set before it is read.
            thread.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        return handled.get();
    }

    @Test
    public void uncaughtExceptionIsDecoratedLoggedShownAndHandedOn() throws Exception {
        Throwable handled = crashAfterInstall(Activity.class.getName());

        // The decorated message carries the build data after its original text, as the log check
        // below also shows.
        assertTrue(handled.getMessage().contains("EXTRA::{\"pn\":\"com.example.app\""));
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Activity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("has_crashed", false));
        assertEquals(android.os.Process.myPid(), intent.getIntExtra("crash_process_id", -1));
        File log = new File(intent.getStringExtra("current_crash_log_file"));
        // With external storage present, the log goes to a crashes folder under the external files
        // folder.
        assertEquals(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "crashes"), log.getParentFile());
        String text = TestApk.text(log);
        // The log opens with the build keys in a fixed order.
        assertTrue(text.startsWith("build.package_name=com.example.app\nbuild.package_code=7\n"));
        assertTrue(text.contains("\nbuild.timestamp=2023-11-14 22:13\n"));
        assertTrue(text.contains("\ncrash.thread.name=crasher\n"));
        // Device keys come from system properties, here Robolectric's model value.
        assertTrue(text.contains("\nro.product.model=robolectric\n"));
        // Two blank lines separate the key list from the stack trace, and the trace shows the
        // decorated message.
        assertTrue(text.contains("\n\n\njava.lang.IllegalStateException: boom\nEXTRA::{"));

        // Walks up to the root thread group and checks that it still counts live threads after the
        // crash.
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) {
            root = root.getParent();
        }
        assertTrue(root.activeCount() > 0);
    }

    @Test
    public void emptyCrashActivityStartsNothing() throws Exception {
        // An empty class name still hands the crash on, but no activity is started.
        assertNotNull(crashAfterInstall(""));
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
