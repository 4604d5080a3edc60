package com.lorretec.lhs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The start: boots the app under Robolectric and plays the game's side from standard input. Each
 * line is one message to __callNative__, "back" for the back key, or "ok {extras}" or "cancel" to
 * answer the screen opened last; what native sends to __nativeCall__, the text of each toast and
 * the action of each screen opened for a result are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    /** How long every media file plays; the placeholder video is short. */
    private static final int MEDIA_MILLIS = 3000;

    private MainActivity activity;
    private ShadowActivity.IntentForResult screen;
    private final Set<TextureView> surfaced = Collections.newSetFromMap(new WeakHashMap<>());
    private int toasts = 0;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Play.class, "play"));
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws IOException {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_MILLIS, 0));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // As on a device where the player allowed it before, so check_permission answers at once.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        EgretNativeAndroid engine = EgretNativeAndroid.getLatest();
        engine.addCallback("__nativeCall__", System.out::println);
        runLooper();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        long waitStart = System.nanoTime();
        for (String line; (line = in.readLine()) != null; waitStart = System.nanoTime()) {
            // The time the player took to type passes on the app's clock too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(System.nanoTime() - waitStart));
            String command = line.trim();
            if (command.equals("back")) {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (command.equals("cancel")) {
                answerScreen(Activity.RESULT_CANCELED, null);
            } else if (command.startsWith("ok ")) {
                Intent data = new Intent();
                JSONObject.parseObject(command.substring(3)).forEach((name, value) -> {
                    if (value instanceof Integer) {
                        data.putExtra(name, (int) value);
                    } else {
                        data.putExtra(name, String.valueOf(value));
                    }
                });
                answerScreen(Activity.RESULT_OK, data);
            } else if (!command.isEmpty()) {
                engine.call("__callNative__", line);
            }
            runLooper();
        }
    }

    private void answerScreen(int resultCode, Intent data) {
        if (screen != null) {
            shadowOf(activity).receiveResult(screen.intent, resultCode, data);
            screen = null;
        }
    }

    /**
     * Runs the main looper until no task is left, moving the clock on, and does the device's part
     * meanwhile: opened screens are printed, and each shown TextureView gets a surface once. Then
     * new toasts are printed.
     */
    private void runLooper() {
        do {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            for (ShadowActivity.IntentForResult opened; (opened = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                screen = opened;
                System.out.println("screen: " + opened.intent.getAction());
            }
            giveSurfaces(activity.getWindow().getDecorView());
        } while (!shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void giveSurfaces(View view) {
        if (view instanceof TextureView && view.isShown() && surfaced.add((TextureView) view)) {
            TextureView.SurfaceTextureListener listener = ((TextureView) view).getSurfaceTextureListener();
            if (listener != null) {
                listener.onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
