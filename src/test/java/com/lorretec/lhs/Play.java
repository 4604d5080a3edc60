package com.lorretec.lhs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.KeyEvent;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start: boots the app under Robolectric and plays the game's side from standard input. Each
 * line is one message to __callNative__, or "back" for the back key; what native sends to
 * __nativeCall__ and the text of each toast are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    private int toasts = 0;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Play.class, "play"));
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // As on a device where the player allowed it before, so check_permission answers at once.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        EgretNativeAndroid engine = EgretNativeAndroid.getLatest();
        engine.addCallback("__nativeCall__", System.out::println);
        runLooper();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("back")) {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (!line.isBlank()) {
                engine.call("__callNative__", line);
            }
            runLooper();
        }
    }

    /** Runs the main looper until no task is left, moving the clock on, then prints new toasts. */
    private void runLooper() {
        do {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        } while (!shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
