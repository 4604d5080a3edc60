/*
 * Stand-in for the Egret Native engine, which is not rebuilt here: it runs no script and draws
 * nothing. It keeps the engine's view and the JSON bridge between native and the game, and takes
 * the game's side from the caller (the start and the tests) in place of the game's script.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";
    private static EgretNativeAndroid sLatest;

    private final FrameLayout rootFrameLayout;
    private final Map<String, INativeInterface> nativeInterfaces = new HashMap<>();
    private final Map<String, INativeInterface> gameCallbacks = new HashMap<>();

    public EgretNativeAndroid(Context context) {
        rootFrameLayout = new FrameLayout(context);
        sLatest = this;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    /** Loads the game at gameUrl; fails for an empty or missing url. */
    public boolean initialize(String gameUrl) {
        if (gameUrl == null || gameUrl.isEmpty()) {
            return false;
        }
        Log.i(TAG, "initialize " + gameUrl);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    /** Native registers a handler for what the game sends to name. */
    public void setExternalInterface(String name, INativeInterface nativeInterface) {
        nativeInterfaces.put(name, nativeInterface);
    }

    /** Native sends a message to the game's callback under name. */
    public void callExternalInterface(String name, String message) {
        INativeInterface callback = gameCallbacks.get(name);
        if (callback == null) {
            Log.w(TAG, "the game has no callback " + name);
        } else {
            callback.callback(message);
        }
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void exitGame() {
        Log.i(TAG, "exitGame");
    }

    // The game's side, in place of the game's script.

    /** The engine that was created last, as the game's script runs in it. */
    public static EgretNativeAndroid getLatest() {
        return sLatest;
    }

    /** What the script's egret.ExternalInterface.call does: sends message to native's name. */
    public void call(String name, String message) {
        INativeInterface nativeInterface = nativeInterfaces.get(name);
        if (nativeInterface == null) {
            Log.w(TAG, "native has no interface " + name);
        } else {
            nativeInterface.callback(message);
        }
    }

    /** What the script's egret.ExternalInterface.addCallback does: receives what native sends to name. */
    public void addCallback(String name, INativeInterface callback) {
        gameCallbacks.put(name, callback);
    }
}
