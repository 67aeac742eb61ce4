package com.elmedor.cebo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Launches the app as Android does and plays the game's part: calls the Java methods of the
 * objects the app built, private ones too, and reads what reached the native stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String GAME = "CeboGame";

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected TouchApplication app;

    protected MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    protected MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        app = (TouchApplication) activity.getApplication();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    protected <T> T worker(String name) throws Exception {
        return (T) ((Map<String, NativeInvoker>) field(app, "workers")).get(name);
    }

    protected static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(target);
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Calls the method of that name and number of arguments, as the game does through JNI.
     */
    protected static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        throw (Exception) e.getCause();
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * The calls that reached the native stand-in, in order.
     */
    protected static List<String> game() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GAME)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Waits for a call that starts with prefix, running the main thread meanwhile.
     */
    protected static String awaitGame(String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            for (String line : game()) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
            Thread.sleep(25);
        }
        fail("the game never got " + prefix + " in " + game());
        return null;
    }
}
