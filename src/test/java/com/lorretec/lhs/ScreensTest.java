/*
 * Sends the commands that change what is on screen and checks the content view, the window flags,
 * the clipboard and the started intents. The content view starts with the engine's layout at index
 * 0 and the splash at index 1; each other view the game opens is added after those. The back-key
 * and exit-alert tests use the SDK recorder to see whether EXIT reached the SDKs.
 */
package com.lorretec.lhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.lorretec.game.NativeVideoViewGroup;
import com.lorretec.game.main.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** What the game shows and asks of the screen. */
public class ScreensTest extends GameSide {

    /**
     * The activity's content view, which holds the engine layout and every view added above it.
     */
    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void splashCoversTheGameUntilClosed() {
        View splash = content().getChildAt(1);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // closeSplash detaches the splash from its parent.
        assertNull(call("closeSplash", "{}"));
        assertNull(splash.getParent());
        // A second closeSplash is harmless and still gets its one reply; the child count shows
        // only the engine layout remains.
        assertNull(call("closeSplash", "{}"));
        assertEquals(1, content().getChildCount());
    }

    @Test
    public void videoPlaysUntilSkippedAfterFiveSeconds() {
        call("closeSplash", "{}");
        // An unknown video name gets a null reply at once and adds nothing to the screen.
        assertNull(call("playNativeVideo", "{videoName:'unknown',canSkip:true}"));
        // send() is used instead of call() because the reply arrives only when the video ends.
        long id = send("playNativeVideo", "{videoName:'girl_video',canSkip:true}");
        NativeVideoViewGroup video = (NativeVideoViewGroup) content().getChildAt(1);
        View skip = video.findViewById(R.id.skipButton);
        // The skip button is still hidden at 4900 ms and appears at 5000 ms, the five-second mark.
        idleFor(4900);
        assertEquals(View.GONE, skip.getVisibility());
        idleFor(100);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // The button is clicked twice; after that the test checks only that the first reply
        // carries null params.
        skip.performClick();
        skip.performClick();
        idleFor(0);
        assertNull(replies(id).get(0).get("params"));
        // The video view stays on screen after the reply and is removed 500 ms later.
        assertEquals(2, content().getChildCount());
        idleFor(500);
        assertEquals(1, content().getChildCount());
    }

    @Test
    public void videoWithoutCanSkipOrThatCantOpenStillEnds() {
        call("closeSplash", "{}");
        // Without canSkip, the skip button stays hidden even after five seconds.
        long id = send("playNativeVideo", "{videoName:'girl_video'}");
        NativeVideoViewGroup video = (NativeVideoViewGroup) content().getChildAt(1);
        idleFor(5000);
        assertEquals(View.GONE, video.findViewById(R.id.skipButton).getVisibility());
        SurfaceTexture texture = new SurfaceTexture(0);
        // A SurfaceTexture(0) given to the video cannot be played, and the video still ends with a
        // null reply.
        video.onSurfaceTextureAvailable(texture, 1, 1);
        idleFor(0);
        assertNull(replies(id).get(0).get("params"));
        // Returning true from onSurfaceTextureDestroyed tells the TextureView to release the
        // texture itself.
        assertTrue(video.onSurfaceTextureDestroyed(texture));
    }

    @Test
    public void openShowsWebLinksInAnOverlayAndHandsOthersOn() {
        call("open", "{url:'https://localhost/help'}");
        // The splash is still open here, so the overlay is the third child.
        View overlay = content().getChildAt(2);
        WebView web = overlay.findViewById(R.id.webview);
        assertEquals("https://localhost/help", shadowOf(web).getLastLoadedUrl());
        // The overlay's top area gets a height of 0 in this test.
        assertEquals(0, overlay.findViewById(R.id.topArea).getLayoutParams().height);
        // The back text removes the overlay from the screen.
        overlay.findViewById(R.id.backTxt).performClick();
        assertNull(overlay.getParent());

        // A URL that is not a web link is handed to another app with ACTION_VIEW and the URL as
        // its data.
        call("open", "{url:'mailto:help@localhost'}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("mailto:help@localhost", intent.getDataString());
    }

    @Test
    public void clipboardAndKeepScreenOn() {
        // The reply is {value:true}, and the clipboard's first item holds the copied text.
        assertEquals(json("{value:true}"), call("copyToClipboard", "{text:'hello'}"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText());
        // true sets FLAG_KEEP_SCREEN_ON on the window and false clears it again.
        call("setKeepScreenOn", "{value:true}");
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        call("setKeepScreenOn", "{value:false}");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Dispatches a full press, both down and up, then runs what the press queued on the looper.
     */
    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleFor(0);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        List<String> calls = recordSdkCalls();
        // The first press only shows the toast and tells the SDKs nothing.
        pressBack();
        assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls.size());
        // A second press right after, well inside two seconds, sends EXIT without showing another
        // toast.
        pressBack();
        assertEquals(Arrays.asList("onGameEvent EXIT"), calls);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void exitAlertExitsOnItsExitButton() {
        List<String> calls = recordSdkCalls();
        activity.defaultClickBackAlert();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button closes the alert without sending EXIT.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(0, calls.size());
        activity.defaultClickBackAlert();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idleFor(0);
        assertEquals(Arrays.asList("onGameEvent EXIT"), calls);
    }
}
