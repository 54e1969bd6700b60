/*
 * Runs the SDK's business calls against a local StubServer that setUp starts and points
 * DoRequestUtils at, with PRODUCTID 7 and SECRETKEY key in the SDK config. Each test first signs
 * in through doAutoLoginAction, which fills the UserInformation singleton. It then issues a call
 * and checks both the form fields the server kept by path and the answer passed back. Answers
 * arrive asynchronously, so Answer.await and awaitPost poll for up to about 5 s (500 × 10 ms);
 * tearDown stops the server.
 */
package com.sylavik.sdk.business;

import static example.PagePlayer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.game37.sdk.platform.AtlasGameSDK;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.data.UserType;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.DoRequestUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubs.StubServer;

/** B1–B5: the game SDK's business calls, against the stand-in servers and sign-in. */
@RunWith(RobolectricTestRunner.class)
public class BussinessCallsUtilsTest {
    StubServer api;
    Activity activity;
    /**
     * A process-wide singleton, so the login from doAutoLoginAction is what the later calls sign
     * with.
     */
    UserInformation user = UserInformation.getInstance();

    static class Answer extends ThirdPaymentCallBack {
        JSONObject data;
        String error;

        @Override
        public void callbackSuccess(JSONObject data) {
            this.data = data;
        }

        @Override
        public void callbackError(String error) {
            this.error = error;
        }

        /**
         * Polls until either callback has fired or 500 rounds of 10 ms pass, idling the main
         * looper each round so callbacks posted there can run; on timeout both fields stay null
         * and the caller's assertion fails.
         */
        Answer await() throws InterruptedException {
            for (int i = 0; i < 500 && data == null && error == null; i++) {
                Thread.sleep(10);
                idle();
            }
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        api = new StubServer();
        DoRequestUtils.serverOverride = api.url();
        AtlasGameSDK.PACKAGENAME = "com.game.demo";
        AtlasGameSDK.CONFIG.put("PRODUCTID", "7");
        AtlasGameSDK.CONFIG.put("SECRETKEY", "key");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Waits for the server thread to record the path, and returns null if nothing arrives within
     * about 5 s.
     */
    Map<String, String> awaitPost(String path) throws InterruptedException {
        for (int i = 0; i < 500 && !api.received.containsKey(path); i++) {
            Thread.sleep(10);
        }
        return api.received.get(path);
    }

    @Test
    public void selectServerIsKeptAndPosted() throws Exception {
        BussinessCallsUtils.doAutoLoginAction(activity, UserType.ANYNOMOUS_TYPE, null, null);
        BussinessCallsUtils.doSendSelectSever(activity, "s1");
        // The chosen server code is saved both in the SDK's own preference file and in the default
        // preferences.
        assertEquals("s1", activity.getSharedPreferences("sylavik_sdk", 0).getString("serverCode", null));
        assertEquals("s1", PreferenceManager.getDefaultSharedPreferences(activity).getString("serverCode", null));
        Map<String, String> post = awaitPost("/add_server");
        assertEquals("anynomous_type_guest", post.get("loginAccount"));
        assertEquals("s1", post.get("serverCode"));
        // sign is the MD5 of loginAccount, serverCode and time joined in that order:
        // "anynomous_type_guest" + "s1" + time.
        assertEquals(CommonUtil.getMd5Str("anynomous_type_guests1" + post.get("time")), post.get("sign"));
        // Pins getMd5Str to the standard MD5 digest of "abc" in lowercase hex, which the sign
        // checks rely on.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtil.getMd5Str("abc"));
        // time is in seconds and must be within a minute of now.
        assertTrue(Math.abs(Long.parseLong(post.get("time")) - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    public void thirdPaymentStatusIsClosedUnlessOpened() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("account", "fbuser");
        BussinessCallsUtils.doAutoLoginAction(activity, UserType.FACEBOOK_TYPE, bundle, null);
        Answer answer = new Answer();
        BussinessCallsUtils.doGetThirdPaymentStatus(activity, "30", answer);
        // Payment is reported closed (isOpen 0) until paymentOpen is set, and the post carries the
        // signed-in user's id and the role level as given.
        assertEquals(0, answer.await().data.getInt("isOpen"));
        Map<String, String> post = api.received.get("/en/isMobileOpen");
        assertEquals(user.getUserId(), post.get("userId"));
        assertEquals("30", post.get("roleLevel"));
        // This sign is the MD5 of PRODUCTID, userId and time, with no secret key.
        assertEquals(CommonUtil.getMd5Str("7" + user.getUserId() + post.get("time")), post.get("sign"));
        api.paymentOpen = true;
        Answer open = new Answer();
        BussinessCallsUtils.doGetThirdPaymentStatus(activity, "30", open);
        assertEquals(1, open.await().data.getInt("isOpen"));
        // With the server stopped, the connection failure reaches callbackError as text naming
        // ConnectException.
        api.stop();
        Answer failed = new Answer();
        BussinessCallsUtils.doGetThirdPaymentStatus(activity, "30", failed);
        assertTrue(failed.await().error, failed.error.contains("ConnectException"));
    }

    @Test
    public void autoLoginUsesTheLastLoginType() {
        // With no login type given and none used earlier in this test, the two-argument form signs
        // in as the anonymous type and takes gameCode from PRODUCTID.
        BussinessCallsUtils.doAutoLoginAction(activity, null);
        assertEquals("anynomous_type_guest", user.getLOGIN_ACCOUNT());
        assertEquals("7", user.getGameCode());
        Bundle bundle = new Bundle();
        bundle.putString("account", "fbuser");
        BussinessCallsUtils.doAutoLoginAction(activity, UserType.FACEBOOK_TYPE, bundle, null);
        assertEquals("fbuser", user.getLOGIN_ACCOUNT());
        // The two-argument form reuses the last type, Facebook, but gets no bundle, so the account
        // falls back to facebook_type_guest rather than fbuser.
        BussinessCallsUtils.doAutoLoginAction(activity, null);
        assertEquals("facebook_type_guest", user.getLOGIN_ACCOUNT());
    }

    @Test
    public void versionUpdateStatusIsSignedAndAnswered() throws Exception {
        Answer answer = new Answer();
        BussinessCallsUtils.getGameVersionUpdateStatus(activity, answer);
        // The server echoes gameId, so 7 shows that PRODUCTID is sent as the game id.
        assertEquals("7", answer.await().data.getString("gameId"));
        Map<String, String> post = api.received.get("/check_version");
        assertEquals("com.game.demo", post.get("packageName"));
        // sign is the MD5 of packageName, "android", PRODUCTID, timeStamp, packageVersion and
        // SECRETKEY in that order: "com.game.demo" + "android" + "7" + timeStamp + packageVersion
        // + "key".
        assertEquals(CommonUtil.getMd5Str("com.game.demoandroid7" + post.get("timeStamp") + post.get("packageVersion") + "key"),
                post.get("sign"));
        assertEquals(post.get("packageVersion"), answer.data.getString("packageVersion"));
    }
}
