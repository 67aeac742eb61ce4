/*
 * Command-line entry point that runs the Launch test through JUnit, prints each failure's trace,
 * and exits with 0 on success or 1 otherwise. Launch finds the launcher activity from the
 * manifest, builds it through to resumed, then idles the main looper. The app's log is streamed to
 * standard output.
 */
package com.elmedor.cebo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android would: Robolectric creates the manifest's application and the launcher
 * activity is launched to resumed. The app's log goes to standard output.
 */
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            // Set before launching so that startup logs are printed too.
            ShadowLog.stream = System.out;
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            System.out.println("Launching " + launcher.getComponent().getClassName());
            // The class is loaded from the launch intent's component, so whichever activity the
            // manifest marks as the launcher is the one started.
            Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                    .asSubclass(android.app.Activity.class), launcher).setup();
            // Runs work posted to the main looper during startup before reporting success.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Launched and resumed");
        }
    }
}
