/*
 * Checks that MainActivity's callbacks reach the registered SDKs and the engine, and that
 * getNativeInfo and check_permission give the right answers. The recorder is registered after
 * GameSide has already created, started and resumed the activity, so only callbacks after that
 * point are recorded.
 */
package com.lorretec.lhs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** What SDKLifeMgr hands on and what Util answers. */
public class SdkLifecycleTest extends GameSide {
    /**
     * The only permission that check_permission asks for in these tests.
     */
    private static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};

    @Test
    public void lifecycleReachesEngineAndSdk() {
        List<String> calls = recordSdkCalls();
        // The recorder is registered after GameSide's setup, so the first recorded call is the
        // onPause made here.
        controller.pause().stop().restart().resume();
        activity.onActivityResult(1, 0, null);
        activity.onNewIntent(new Intent());
        activity.onConfigurationChanged(new Configuration());
        activity.onRequestPermissionsResult(7, PHONE, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.pause().stop().destroy();
        // Every activity callback, and the permission result, reaches the SDKs once each, in the
        // order it happened.
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume", "onActivityResult", "onNewIntent",
                "onConfigurationChanged", "onRequestPermissionsResult", "onPause", "onStop", "onDestroy"), calls);
        // Entry 0 of the engine log is initialize, so entries 1 to 4 show the engine sees only
        // resume and pause, twice each, and none of the stop, restart or destroy calls.
        assertEquals(Arrays.asList("resume", "pause", "resume", "pause"), logs("EgretNativeAndroid").subList(1, 5));
    }

    @Test
    public void getNativeInfoAnswersManifestAndDevice() {
        JSONObject info = call("getNativeInfo", "{}");
        // os, model and locale depend on the device and are removed from a copy, which leaves info
        // itself intact for the os check below.
        assertEquals(json("{agentId:1001,infullType:1,testMode:false,nativeVersion:200,topSafe:0,firstName:'lhs',"
                + "nativeLogo:'logo.png',nativeBg:'bg.jpg',showLoginBtn:true,inChina:false,domain:'lorretec.com',"
                + "nativePrivacy:false,nativeRealName:false}"), json(info.toString()).fluentRemove("os").fluentRemove("model").fluentRemove("locale"));
        // The os field starts with "android " followed by a space.
        assertTrue(info.getString("os").startsWith("android "));
    }

    @Test
    public void checkPermissionAsksOnceGrantedRepliesMacAndFinishesOnce() {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("12:34:56:78:9a:bc");
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        List<String> calls = recordSdkCalls();
        // check_permission asks for READ_PHONE_STATE and sends no reply until the permission
        // result arrives.
        long id = send("check_permission", "{}");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PHONE, request.requestedPermissions);
        assertEquals(Collections.emptyList(), replies(id));

        // The permission is granted in the shadow application before the result is delivered.
        shadowOf(activity.getApplication()).grantPermissions(PHONE);
        activity.onRequestPermissionsResult(request.requestCode, PHONE, new int[]{PackageManager.PERMISSION_GRANTED});
        idleFor(0);
        assertEquals(json("{value:'12:34:56:78:9a:bc'}"), replies(id).get(0).getJSONObject("params"));
        // Once the permission is granted, a second check replies at once with the MAC and asks for
        // nothing new, so the last request is still the first one.
        assertEquals(json("{value:'12:34:56:78:9a:bc'}"), call("check_permission", "{}"));
        // onPermissionReqFinish reaches the SDKs only once over both checks.
        assertEquals(Collections.singletonList("onPermissionReqFinish"), calls);
        assertEquals(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void checkPermissionRefusedInChinaRepliesNull() {
        // With in_china set, a denied result still gets a single reply, and its params are null.
        metaData().putBoolean("in_china", true);
        long id = send("check_permission", "{}");
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, PHONE,
                new int[]{PackageManager.PERMISSION_DENIED});
        idleFor(0);
        assertEquals(1, replies(id).size());
        assertNull(replies(id).get(0).get("params"));
    }
}
