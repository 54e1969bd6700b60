/*
 * Tests the H5 game shell end to end. H5AppManager loads a game page, the page's notify calls open
 * the SDK login or payment pages, and a login success is sent back into the game page as
 * JavaScript. Each test gets a fresh StubServer and activity. tearDown destroys the singleton
 * manager so the next test can init it again. The last test exercises the JS bridge on its own,
 * with a recording IH5JSCallbackMgSdk.
 */
package com.alrano.android.h5;

import static example.PagePlayer.call;
import static example.PagePlayer.idle;
import static example.PagePlayer.page;
import static example.PagePlayer.playPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.alrano.android.assi.DefaultCurrentActivityResolver;
import com.alrano.android.mgsdk.MgAndroidSdkProcessor;
import com.alrano.android.mgsdk.MgSdkConfig;
import com.alrano.util.android.AndroidUtil;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/** H1–H5: the H5 game shell and its JS bridges. */
@RunWith(RobolectricTestRunner.class)
public class H5AppManagerTest {
    StubServer api;
    Activity activity;
    /**
     * A singleton, so state carries over between tests unless tearDown's destroy clears it.
     */
    H5AppManager manager = H5AppManager.getInstance();

    @Before
    public void setUp() throws Exception {
        api = new StubServer();
        // Set before any init, so every SDK URL built in the test points at this test's server.
        MgAndroidSdkProcessor.getInstance().apiBaseUrl = api.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        manager.destroy();
        api.stop();
    }

    WebView startGame() throws Exception {
        manager.init(activity, MgSdkConfig.fromJson("{\"AppKey\":\"k1\"}"));
        manager.load(api.url() + "/game");
        // Returns the game's web view after its start and finish callbacks have run.
        return playPage(activity, "/game");
    }

    @Test
    public void gamePageLogsInThenPays() throws Exception {
        WebView game = startGame();
        View frame = (View) game.getParent();
        // The web view's container must match the screen's width and height.
        assertEquals(AndroidUtil.getScreenWidth(activity), frame.getLayoutParams().width);
        assertEquals(AndroidUtil.getScreenHeight(activity), frame.getLayoutParams().height);
        call(game, "notify", "login");
        call(playPage(activity, "/web/indexh4/"), "MgExchange", "loginStatus", "success,42,Ann,ann1");
        // The MG_CallBack script is evaluated asynchronously after login, so the looper is idled
        // until some script appears.
        for (int i = 0; i < 100 && shadowOf(game).getLastEvaluatedJavascript() == null; i++) {
            idle();
        }
        String token = MgAndroidSdkProcessor.getInstance().getToken();
        // The script passes the login id, the user id and the SDK token, in that order: ann1, 42,
        // then the token.
        assertEquals("(function(){MG_CallBack(\"ann1\",\"42\",\"" + token + "\")})();", shadowOf(game).getLastEvaluatedJavascript());

        call(game, "notify", "advertisement");
        // notify("advertisement") must not open a payment page.
        assertTrue(page(activity, "/web/paymentListh4/") == null);
        call(game, "notify", "{\"DigitalGoodsKey\":\"g1\",\"CallbackId\":\"c1\",\"Comment\":\"x\"}");
        // A JSON notify opens payment with DigitalGoodsKey as goodskey, CallbackId as callback and
        // Comment as comment, followed by isonlymspay=2.
        assertTrue(shadowOf(playPage(activity, "/web/paymentListh4/")).getLastLoadedUrl().endsWith("?goodskey=g1&callback=c1&comment=x&isonlymspay=2"));
        try {
            // Without CallbackId and Comment the call throws JSONException, which reflection wraps
            // in InvocationTargetException.
            call(game, "notify", "{\"DigitalGoodsKey\":\"g1\"}");
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof JSONException);
        }
    }

    @Test
    public void destroyDisposesAndSecondInitRestarts() throws Exception {
        WebView first = startGame();
        assertEquals(activity, DefaultCurrentActivityResolver.instance.getCurrentActivity());
        manager.destroy();
        idle();
        // Destroy reaches the web view only after the looper has run, and it leaves the manager
        // without a web view.
        assertTrue(shadowOf(first).wasDestroyCalled());
        assertTrue(manager.getH5AppWebview() == null);
        WebView second = startGame();
        // A second init after destroy builds a new web view, and its login request still works
        // because the SDK is initialised again.
        assertNotSame(first, second);
        call(second, "notify", "login");
        assertTrue(playPage(activity, "/web/indexh4/") != null);
        assertTrue(MgAndroidSdkProcessor.getInstance().getIsInited());
    }

    @Test
    public void deferredLoginWaitsForASuccessfulInit() throws Exception {
        // With the server stopped, the init in startGame fails.
        api.stop();
        startGame();
        manager.needShowLoginOnMgSdkInited = true;
        // Feeds a failed init result straight to the handler: a login deferred until init must not
        // open the login page.
        manager.new ON_MGSDK_EVENT_INIT_SDK_RESULT().execute(null, "fail,refused");
        assertTrue(page(activity, "/web/indexh4/") == null);
    }

    @Test
    public void h5BridgeHandsCallsToTheSdk() throws Exception {
        DefaultCurrentActivityResolver.currentActivity = activity;
        // Built directly, without H5AppManager, so the bridge's calls are recorded instead of
        // reaching the SDK.
        H5AppWebviewProxy view = new H5AppWebviewProxy(DefaultCurrentActivityResolver.instance);
        H5JSCallbackProcessor processor = new H5JSCallbackProcessor(H5JSCallbackProcessor.JS_INTERFACE_TYPE_H5);
        processor.addJavascriptInterface(view);
        final List<String> calls = new ArrayList<>();
        processor.h5JSCallbackMgSdk = new IH5JSCallbackMgSdk() {
            @Override
            public void showLogin() {
                calls.add("login");
            }

            @Override
            public void showPayment(String goodskey, String comment, String callbackID) {
                calls.add(goodskey + "|" + comment + "|" + callbackID);
            }
        };
        view.load("https://game.test/h5");
        idle();
        WebView page = page(activity, "/h5");
        call(page, "OpenMgLogin");
        // OpenMgStore reads goodsKey, callback and comment from the JSON and passes them as
        // goodskey, comment and callbackID, which gives g1|x|c1.
        call(page, "OpenMgStore", "{\"goodsKey\":\"g1\",\"callback\":\"c1\",\"comment\":\"x\"}");
        assertEquals("[login, g1|x|c1]", calls.toString());
        view.dispose();
    }
}
