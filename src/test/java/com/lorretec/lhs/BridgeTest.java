/*
 * Plays the game's side of the __callNative__/__nativeCall__ bridge. It checks how native answers
 * game requests, how game replies settle native's own requests, and how exitGame proceeds. Every
 * message native sends is collected in toGame by GameSide's callback.
 */
package com.lorretec.lhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.lorretec.game.sdk.SDKBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The bridge's rules, and exitGame up to the process exit. */
public class BridgeTest extends GameSide {

    @Test
    public void requestsAreAnsweredUnderTheirIdWithNonJsonWrapped() {
        // A plain boolean result is wrapped as {value:...}, while a map result is sent unchanged.
        assertEquals(json("{value:false}"), call("askExit", "{}"));
        assertEquals(json("{appId:'com.lorretec.lhs'}"), call("getIAPParam", "{infullType:1,goodsId:'gold1'}"));
        // A command with no result, and an unknown command, each still get exactly one reply,
        // which call() asserts, with null params.
        assertNull(call("showRealName", "{}"));
        assertNull(call("someOtherCmd", "{}"));
    }

    @Test
    public void gameReplyResolvesNativeRequestOnce() {
        List<Object> results = new ArrayList<>();
        // sendToJS returns a Promise that settles only when the game replies under the request's
        // id.
        SDKBase.getInstance().sendToJS("ping", null).Then(result -> results.add(result));
        SDKBase.getInstance().doLogout();
        // Both requests are sent with empty-object params even though none were given.
        assertEquals(Arrays.asList(json("{}"), json("{}")), Arrays.asList(requests("ping").get(0), requests("doLogout").get(0)));
        // The ping request is the second-to-last message sent, just before doLogout.
        long id = toGame.get(toGame.size() - 2).getLongValue("id");

        engine.call("__callNative__", "{\"id\":" + id + ",\"params\":{\"ok\":1}}");
        // The second reply with the same id, a reply with an unknown id, and text that is not JSON
        // are each only logged, and the promise keeps its first value.
        engine.call("__callNative__", "{\"id\":" + id + ",\"params\":{\"ok\":2}}");
        engine.call("__callNative__", "{\"id\":999,\"params\":{}}");
        engine.call("__callNative__", "not json");
        idleFor(0);
        assertEquals(Collections.singletonList(json("{ok:1}")), results);
        assertEquals(Arrays.asList("__jsCallback__ fail", "__jsCallback__ fail", "__callNative__ message is not json!!!"),
                logs("MainActivity").subList(logs("MainActivity").size() - 3, logs("MainActivity").size()));
        // Replies from the game produce no messages back, so toGame still holds just the two
        // requests.
        assertEquals(2, toGame.size());
    }

    @Test
    public void exitGameSendsExitThenExitsTheEngineAfter500ms() {
        List<String> calls = recordSdkCalls();
        assertNull(call("exitGame", "{}"));
        // The SDKs are told about the EXIT event at once, before the engine exits.
        assertEquals(Collections.singletonList("onGameEvent EXIT"), calls);
        // The engine exit is scheduled on the main looper for exactly 500 ms after now.
        assertEquals(SystemClock.uptimeMillis() + 500, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
        // The test idles 1 ms short of the scheduled time, so the exit has not run yet.
        idleFor(499);
        assertTrue(!logs("EgretNativeAndroid").contains("exitGame"));
    }
}
