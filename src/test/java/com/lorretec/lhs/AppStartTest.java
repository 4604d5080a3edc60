/*
 * Checks what the application start and MainActivity's start leave behind. GameSide's setup has
 * already built and resumed the activity before each test, so most assertions read state that
 * already exists. Tests that change meta-data build a second activity themselves after changing
 * it.
 */
package com.lorretec.lhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.WindowManager;

import com.lorretec.game.AppConfig;
import com.lorretec.game.ApplicationProxy;
import com.lorretec.game.sdk.SDKBase;
import com.lorretec.game.sdk.SDKCommon;
import com.lorretec.game.sdk.SDKGG;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The app's start and MainActivity's. */
public class AppStartTest extends GameSide {

    @Test
    public void appStartReadsManifestAndCreatesTheSdkOncePerStart() {
        // The sdk_impl meta-data names the SDK class, and the next lines confirm that class was
        // instantiated and that the shared preferences were set up.
        assertEquals("com.lorretec.game.sdk.SDKGG", AppConfig.getMetaData().getString("sdk_impl"));
        assertEquals(1001, AppConfig.agentID());
        assertEquals("lorretec.com", AppConfig.domain());
        assertNotNull(SDKCommon.getSharedPref());
        assertTrue(SDKBase.getInstance() instanceof SDKGG);
        // Log tags record the calls each library received, in order; the first AppEventsLogger
        // entry must be the activation for this package.
        assertEquals(Arrays.asList("init YOUR_APPSFLYER_DEV_KEY", "start com.lorretec.lhs"), logs("AppsFlyerLib"));
        assertEquals(Arrays.asList("activateApp com.lorretec.lhs"), logs("AppEventsLogger").subList(0, 1));
        // Running onCreate a second time, as a second application creation in the same process
        // would, initialises the SDK again, so the init entry now appears twice.
        ApplicationProxy.getInstance().onCreate(RuntimeEnvironment.getApplication());
        assertEquals(2, Collections.frequency(logs("AppsFlyerLib"), "init YOUR_APPSFLYER_DEV_KEY"));

        // The recorder is registered only after both creations, so the only call it can see is the
        // one that terminating the application forwards.
        List<String> calls = recordSdkCalls();
        RuntimeEnvironment.getApplication().onTerminate();
        assertEquals(Arrays.asList("onAppTerminate"), calls);
    }

    @Test
    public void activityRunsGameUrlFullScreenUnderTheSplash() {
        // The engine is initialised with the production game URL and then resumed, with nothing
        // else in between.
        assertEquals(Arrays.asList("initialize https://localhost/lhs/index.html", "resume"), logs("EgretNativeAndroid"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The engine's root layout sits at index 0 of the content view, and the second child is
        // the splash covering it.
        assertSame(engine.getRootFrameLayout(), content.getChildAt(0));
        assertEquals(2, content.getChildCount());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void testEnvRunsTestUrlAndToastsOnFirstStartOnly() {
        // metaData() installs a copy of the manifest bundle, so this change affects only this test
        // and must come before the new activity is built.
        metaData().putBoolean("is_test_env", true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(logs("EgretNativeAndroid").contains("initialize https://localhost/lhs-test/index.html"));
        assertEquals("当前配置为测试环境", ShadowToast.getTextOfLatestToast());
        // Going through pause, stop and restart shows no further toast, so the test-environment
        // toast comes only from creation.
        controller.pause().stop().restart();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void emptyGameUrlStopsTheStart() {
        metaData().putString("game_url", "");
        // Only create is run; with an empty URL the engine fails to start, a toast is shown, and
        // nothing is added to the content view.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        assertEquals("Initialize native failed.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildCount());
    }
}
