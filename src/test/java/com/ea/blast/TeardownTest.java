/*
 * Runs the Destroy class in a child JVM through JUnitCore with the same classpath and reads its
 * combined output. The parent checks that the child's exit status equals the code Destroy set for
 * NativeGetExitCode. It also checks that the output shows stop and exit, then storage shutdown and
 * the exit-code query, and finally the shutdown hook's line.
 */
package com.ea.blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import engine.Engine;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** onDestroy ends the process, so the activity is destroyed in a JVM of its own. */
public class TeardownTest
{
    @RunWith(RobolectricTestRunner.class)
    public static class Destroy
    {
        @Test
        public void destroy()
        {
            ActivityController<MainActivity> controller = MainActivityTest.launch().setup();
            MainView view = controller.get().mGLView;
            Application app = RuntimeEnvironment.getApplication();
            // The hook runs as the JVM ends, after teardown. It prints whether the unmount
            // receiver is still registered and whether the renderer flag is set; the parent
            // expects false and true.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("after exit: receiver "
                    + shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")))
                    + ", renderer destroyed " + view.mRenderer.mDestroyed)));
            // The parent expects the child process to end with this 3.
            Engine.exitCode = 3;
            Engine.calls.clear();
            // The child ends with 3, not the 0 or 1 that JUnitCore would give, so the process ends
            // during this destroy.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void destroyShutsDownInOrderAndExitsWithTheEngineExitCode() throws Exception
    {
        // Uses java from the running JDK with the same classpath; stderr is merged so that a
        // failing assert shows everything the child printed.
        Process child = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Drobolectric.usePreinstrumentedJars=false", "-cp", System.getProperty("java.class.path"),
                "org.junit.runner.JUnitCore", Destroy.class.getName()).redirectErrorStream(true).start();
        // Reads all the output before waitFor, so a full pipe cannot block the child.
        String output = new String(child.getInputStream().readAllBytes());
        assertEquals(output, 3, child.waitFor());
        // (?s) lets .* cross lines. Stop and exit must be adjacent, and shutdown, the exit-code
        // query and the hook's line must be the last three lines.
        assertTrue(output, output.matches("(?s).*engine: NativeOnStop\\(\\)\nengine: NativeOsExit\\(\\)\n.*engine: EAIO.Shutdown\\(\\)\n"
                + "engine: NativeGetExitCode\\(\\)\nafter exit: receiver false, renderer destroyed true\n"));
    }
}
