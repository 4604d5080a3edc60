/*
 * Checks Facebook and Google sign-in, logout and game-event reporting by sending the game side's
 * login, logout and sendGameEvent requests and reading back their replies. Sign-in cases answer
 * the screen that the login request started, through Robolectric's shadow activity, with the
 * result code and extras that the stubbed sign-in screens read. Event cases compare the log lines
 * that the stubbed AppsFlyer and Facebook loggers write under their tags.
 */
package com.lorretec.lhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Signing in, out, and the game's events. */
public class SignInTest extends GameSide {

    /** Asks for a login that the sign-in screen answers with resultCode and data, as the device would. */
    private JSONObject loginThroughScreen(String params, int resultCode, Intent data) {
        long id = send("login", params);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // No reply may exist yet: the login answers only once the screen's result arrives.
        assertEquals(0, replies(id).size());
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
        idleFor(0);
        return replies(id).get(0).getJSONObject("params");
    }

    @Test
    public void facebookLoginUsesTheScreenThenTheTokenUntilLogout() {
        Intent token = new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "u1").putExtra("application_id", "app1");
        JSONObject user = json("{uid:'u1',token:'fb-token',extend:{appId:'app1'}}");
        assertEquals(user, loginThroughScreen("{loginType:'fb_'}", Activity.RESULT_OK, token));
        // Once signed in, later logins, even with relogin, answer from the stored token without
        // opening the screen again.
        assertEquals(user, call("login", "{loginType:'fb_'}"));
        assertEquals(user, call("login", "{loginType:'fb_',relogin:true}"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        assertEquals(json("{value:false}"), call("logout", "{}"));
        // After logout the next login needs the screen again, and a cancel gives this error.
        assertEquals(json("{err:'Login canceled'}"), loginThroughScreen("{loginType:'fb_'}", Activity.RESULT_CANCELED, null));
        // Without a loginType the Facebook screen still answers, and a result with no token passes
        // its error extra on as err.
        assertEquals(json("{err:'denied'}"), loginThroughScreen("{}", Activity.RESULT_OK, new Intent().putExtra("error", "denied")));
        // expires_in -1 sets the token's expiry one second in the past, so the following login
        // must open the screen again.
        Intent expired = new Intent(token).putExtra("expires_in", -1L);
        loginThroughScreen("{loginType:'fb_'}", Activity.RESULT_OK, expired);
        assertEquals(user, loginThroughScreen("{loginType:'fb_'}", Activity.RESULT_OK, token));
    }

    @Test
    public void googleLoginAnswersTokenCancelAndFailure() {
        assertEquals(json("{extend:{appId:'YOUR_SERVER_CLIENT_ID',idTokenString:'g-token'}}"),
                loginThroughScreen("{loginType:'gg_'}", Activity.RESULT_OK, new Intent().putExtra("status", 0).putExtra("id_token", "g-token")));
        assertEquals(json("{err:'Login canceled'}"),
                loginThroughScreen("{loginType:'gg_'}", Activity.RESULT_CANCELED, new Intent().putExtra("status", 16)));
        // Any status besides 0 and 16 is a failure whose text carries the status.
        assertEquals(json("{err:'Login failed: Status{statusCode=7}'}"),
                loginThroughScreen("{loginType:'gg_'}", Activity.RESULT_OK, new Intent().putExtra("status", 7)));
        // No data at all gives a null sign-in result and the bare failure text.
        assertEquals(json("{err:'Login failed'}"), loginThroughScreen("{loginType:'gg_',relogin:true}", Activity.RESULT_CANCELED, null));
    }

    @Test
    public void gameEventsReachAppsFlyerAndFacebook() {
        for (String event : new String[]{"REGISTER", "LOGIN", "OTHER"}) {
            assertNull(call("sendGameEvent", "{event:'" + event + "'}"));
        }
        call("sendGameEvent", "{event:'LEVEL',params:{playerData:{roleLevel:7}}}");
        call("sendGameEvent", "{event:'PAY',params:{orderInfo:{payAmount:1999,propId:'gold1',moneyType:'USD'}}}");
        // The first two AppsFlyerLib lines are skipped. payAmount 1999 becomes af_revenue 19.99, a
        // hundredth of it, and OTHER logs nothing.
        assertEquals(Arrays.asList("logEvent af_complete_registration {af_registration_method=fb}", "logEvent af_login {}",
                "logEvent af_level_achieved {af_level=7}",
                "logEvent af_purchase {af_currency=USD, af_revenue=19.99, af_content_id=gold1, af_content_type=Goods}"),
                logs("AppsFlyerLib").subList(2, 6));
        assertEquals(Arrays.asList("logEvent register", "logEvent login", "logEvent level Bundle[{af_level=7}]", "logPurchase 19.99 USD"),
                logs("AppEventsLogger").subList(1, 5));
    }
}
