package com.lorretec.lhs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.facebook.login.LoginManager;
import com.lorretec.game.AppConfig;
import com.lorretec.game.sdk.ISDKLife;
import com.lorretec.game.sdk.SDKLifeMgr;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Starts the app and MainActivity as Android does and plays the game's side of the bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameSide {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected EgretNativeAndroid engine;
    /** Every message native sent to the game. */
    protected final List<JSONObject> toGame = new ArrayList<>();
    private long nextId = 1;

    @Before
    public void startActivity() {
        LoginManager.getInstance().logOut();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        engine = EgretNativeAndroid.getLatest();
        engine.addCallback("__nativeCall__", message -> toGame.add(JSONObject.parseObject(message)));
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Sends a request as the game does and runs what is due; returns its id. */
    protected long send(String cmd, String params) {
        long id = nextId++;
        engine.call("__callNative__", "{\"id\":" + id + ",\"cmd\":\"" + cmd + "\",\"params\":" + params + "}");
        idleFor(0);
        return id;
    }

    /** The replies native gave to request id. */
    protected List<JSONObject> replies(long id) {
        return toGame.stream().filter(m -> m.getLongValue("id") == id && !m.containsKey("cmd")).collect(Collectors.toList());
    }

    /** Sends a request and returns the params of its one reply. */
    protected JSONObject call(String cmd, String params) {
        List<JSONObject> replies = replies(send(cmd, params));
        assertEquals(1, replies.size());
        return replies.get(0).getJSONObject("params");
    }

    /** The params of each request native sent to the game with cmd. */
    protected List<JSONObject> requests(String cmd) {
        return toGame.stream().filter(m -> cmd.equals(m.getString("cmd"))).map(m -> m.getJSONObject("params")).collect(Collectors.toList());
    }

    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Registers an SDK beside SDKGG that records each call it gets, with a game event's name. */
    protected static List<String> recordSdkCalls() {
        List<String> calls = new ArrayList<>();
        SDKLifeMgr.getInstance().register((ISDKLife) Proxy.newProxyInstance(ISDKLife.class.getClassLoader(),
                new Class<?>[]{ISDKLife.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "onGameEvent":
                            calls.add("onGameEvent " + args[0]);
                            return null;
                        default:
                            calls.add(method.getName());
                            return null;
                    }
                }));
        return calls;
    }

    /** Puts a copy of the manifest's meta-data in AppConfig for the test to change, and returns it. */
    protected static Bundle metaData() {
        AppConfig.init(new Bundle(AppConfig.getMetaData()));
        return AppConfig.getMetaData();
    }

    protected static JSONObject json(String text) {
        return JSONObject.parseObject(text);
    }
}
