/*
 * Tests the Unity plug-in and MgAndroidSdkProcessor against a StubServer. Unity messages go in
 * through fromUnity, page scripts are played through PagePlayer, and results are read from
 * UnityPlayer.received. setUp gives each test a new server, activity and plug-in and empties the
 * received list. tearDown destroys the singleton SDK so init state does not leak between tests.
 * The tests cover the required init, login and payment order, the failure paths, direct SDK calls
 * and the Unity2Android bridge.
 */
package com.alrano.android.mgsdk;

import static example.PagePlayer.awaitUnity;
import static example.PagePlayer.call;
import static example.PagePlayer.idle;
import static example.PagePlayer.page;
import static example.PagePlayer.playPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.alrano.android.assi.Unity2Android;
import com.alrano.event.EventHandler;
import com.alrano.unityandroidinteropmodule.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/** U1–U5 and S1: the Unity plug-in, through the SDK client, against the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class MgH5WebSdkUnity2AndroidTest {
    /**
     * productIDMap maps the goods key gem to sku.gem, which the payment URL must carry.
     */
    static final String CONFIG = "{\"AppKey\":\"k1\",\"CallbackId\":\"cb-1\",\"productIDMap\":{\"gem\":\"sku.gem\"}}";
    StubServer api;
    Activity activity;
    MgH5WebSdkUnity2Android plugin;
    /**
     * A singleton shared by every test and reset only by tearDown's destroy.
     */
    MgAndroidSdkProcessor sdk = MgAndroidSdkProcessor.getInstance();

    @Before
    public void setUp() throws Exception {
        api = new StubServer();
        sdk.apiBaseUrl = api.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // Cleared so that messages left by an earlier test cannot satisfy awaitUnity.
        UnityPlayer.received.clear();
        plugin = new MgH5WebSdkUnity2Android();
    }

    @After
    public void tearDown() {
        sdk.destroy();
        api.stop();
    }

    static String toUnity(String content) {
        // Each message to Unity arrives as this receiver-call text, wrapping the message name,
        // status and data joined by commas.
        return "com.alrano.android.interop.UnityAndroidInterOpMessageReceiver.fromAndroid(" + content + ")";
    }

    WebView login() throws Exception {
        plugin.fromUnity("MESSAGE_INIT", CONFIG);
        String init = awaitUnity("MESSAGE_INIT_SDK_RESULT");
        // A successful init carries a JSON object whose token equals the SDK's getToken.
        assertTrue(init, init.contains("MESSAGE_INIT_SDK_RESULT,success,{\"token\":\"" + sdk.getToken() + "\""));
        plugin.fromUnity("MESSAGE_LOGIN", "");
        WebView page = playPage(activity, "/web/indexh4/");
        // The login URL is the base, then /web/indexh4/, then the token.
        assertEquals(api.url() + "/web/indexh4/" + sdk.getToken(), shadowOf(page).getLastLoadedUrl());
        // The close button stays hidden while login is shown; the payment page shows it.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnClose).getVisibility());
        call(page, "MgExchange", "loginStatus", "success,42,Ann,ann1");
        assertEquals(toUnity("MESSAGE_LOGIN_SUCCESS,success,42,Ann,ann1"), awaitUnity("MESSAGE_LOGIN_SUCCESS"));
        // The fourth loginStatus field, ann1, becomes the user login id.
        assertEquals("ann1", sdk.getUserLoginId());
        return page;
    }

    @Test
    public void initLoginAndPaidPayment() throws Exception {
        View overlay = (View) login().getParent();
        // After login, the overlay holding the web view is hidden.
        assertEquals(View.GONE, overlay.getVisibility());
        plugin.fromUnity("MESSAGE_PAYMENT", "{\"goodsKey\":\"gem\",\"comment\":\"c\"}");
        WebView page = playPage(activity, "/web/paymentListh4/");
        // gem is mapped through productIDMap to sku.gem, and callback comes from the config's
        // CallbackId, cb-1.
        assertEquals(api.url() + "/web/paymentListh4/" + sdk.getToken() + "?goodskey=sku.gem&callback=cb-1&comment=c&isonlymspay=2",
                shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnClose).getVisibility());
        call(page, "MgExchange", "paymentResult", "success,order9");
        // The result is reported twice and the window is then closed. Unity must still get exactly
        // one payment result, which the assertion after the await checks.
        call(page, "MgExchange", "paymentResult", "success,order9");
        sdk.webView.close();
        assertEquals(toUnity("MESSAGE_PAYMENT_RESULT,success,order9"), awaitUnity("MESSAGE_PAYMENT_RESULT"));
        assertFalse(UnityPlayer.received.toString(), UnityPlayer.received.toString().contains("MESSAGE_PAYMENT_RESULT"));
    }

    @Test
    public void closingThePaymentWindowReportsFail() throws Exception {
        login();
        // The three-argument form sends the goods key other unchanged, though it is absent from
        // productIDMap, together with its own callback id.
        sdk.showPayment("other", "a b&x=1", "cb-9");
        WebView page = playPage(activity, "/web/paymentListh4/");
        // The comment is percent-encoded with %20 for a space rather than +, so a b&x=1 becomes
        // a%20b%26x%3D1.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("?goodskey=other&callback=cb-9&comment=a%20b%26x%3D1&isonlymspay=2"));
        activity.findViewById(R.id.btnClose).performClick();
        // Closing without a result reports fail to Unity and leaves the page on about:blank.
        assertTrue(awaitUnity("MESSAGE_PAYMENT_RESULT").contains("MESSAGE_PAYMENT_RESULT,fail,"));
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void initFailures() throws Exception {
        try {
            // A config without AppKey throws at once instead of reporting to Unity.
            plugin.fromUnity("MESSAGE_INIT", "{\"CallbackId\":\"cb\"}");
            fail();
        } catch (RuntimeException e) {
            assertEquals("please config MgSdk", e.getMessage());
        }
        // An empty app key gives a fail result whose data is still a token object, and the SDK
        // stays uninitialised.
        sdk.initSDK("");
        assertTrue(awaitUnity("MESSAGE_INIT_SDK_RESULT").contains(",fail,{\"token\""));
        assertFalse(sdk.getIsInited());
        api.stop();
        sdk.initSDK("k1");
        // With the server stopped, the fail result carries the ConnectException text.
        assertTrue(awaitUnity("MESSAGE_INIT_SDK_RESULT").contains(",fail,java.net.ConnectException"));
    }

    @Test
    public void loginAndPaymentNeedTheirStepBefore() throws Exception {
        try {
            // Login before init throws rather than messaging Unity.
            plugin.fromUnity("MESSAGE_LOGIN", "");
            fail();
        } catch (RuntimeException e) {
            assertEquals("MGH5WebSDKProcess is not inited", e.getMessage());
        }
        plugin.fromUnity("MESSAGE_INIT", CONFIG);
        awaitUnity("MESSAGE_INIT_SDK_RESULT");
        plugin.fromUnity("MESSAGE_LOGIN", "");
        // A fail login status leaves the user logged out, so payment throws. Neither case sends
        // anything to Unity.
        call(playPage(activity, "/web/indexh4/"), "MgExchange", "loginStatus", "fail,0,x,y");
        assertFalse(sdk.getIsLoginSuccess());
        try {
            sdk.showPayment("gem", "c");
            fail();
        } catch (RuntimeException e) {
            assertEquals("User is not logined", e.getMessage());
        }
        assertTrue(UnityPlayer.received.isEmpty());
    }

    @Test
    public void otherPageCallsAndUnityMessages() throws Exception {
        WebView page = login();
        // maxStore returns success, and closeWindow returns an empty string.
        assertEquals("success", call(page, "MgExchange", "maxStore", ""));
        assertEquals("", call(page, "MgExchange", "closeWindow", ""));
        call(page, "MgExchange", "openMsPay", "");
        // openMsPay evaluates an alert script in the page.
        assertEquals("alert(\"微软支付请实现：\\n\")", shadowOf(page).getLastEvaluatedJavascript());
        // An unknown message name sends nothing to Unity.
        plugin.fromUnity("MESSAGE_UNKNOWN", "x");
        assertTrue(UnityPlayer.received.isEmpty());
    }

    @Test
    public void sdkCalledDirectly() throws Exception {
        final List<Object> inits = new ArrayList<>();
        // Drives the SDK without the plug-in. The listener is added before initSDK so it is in
        // place for the result.
        sdk.init(activity);
        sdk.EVENT_INIT_SDK_RESULT.add(new EventHandler.Action() {
            @Override
            public void execute(Object sender, Object args) {
                inits.add(args);
            }
        });
        MgSdkConfig config = new MgSdkConfig();
        config.AppKey = "k2";
        sdk.initSDK(config);
        // Waits up to about five seconds, without idling the looper, for the result event.
        for (int i = 0; i < 500 && inits.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(sdk.getIsInited());
        assertEquals("k2", sdk.getAppkey());
        // The init URL is the base, then /h5init?key=, the app key, and then the device id.
        assertTrue(sdk.getInitSDKURL().startsWith(api.url() + "/h5init?key=k2&deviceid="));
        assertEquals(api.url() + "/web/indexh4/" + sdk.getToken(), sdk.getLoginURL());
        // The event argument is the status followed by the server's JSON answer.
        assertEquals("[success,{\"token\":\"" + sdk.getToken() + "\",\"code\":0,\"check_flag\":0}]", inits.toString());
        // testPayresult loads MGPayresultRedirect.html and shows the overlay.
        sdk.testPayresult();
        idle();
        WebView page = page(activity, "/html/MGPayresultRedirect.html");
        assertEquals(View.VISIBLE, ((View) page.getParent()).getVisibility());
        // Hiding the web view, then loading a URL and calling showWebview, must reuse the same
        // WebView and make it visible again.
        sdk.webView.setVisibility(false);
        sdk.loadUrl("https://page.test/x");
        sdk.showWebview();
        idle();
        assertEquals("https://page.test/x", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, ((View) page.getParent()).getVisibility());
        sdk.destroy();
        idle();
        // Once the looper runs, destroy has destroyed the web view and cleared the initialised
        // flag.
        assertTrue(shadowOf(page).wasDestroyCalled());
        assertFalse(sdk.getIsInited());
    }

    @Test
    public void unity2Android() {
        Unity2Android bridge = new Unity2Android();
        final String[][] got = new String[1][];
        bridge.EVENT_MESSAGE_FROM_UNITY.add(new EventHandler.Action<String[]>() {
            @Override
            public void execute(Object sender, String[] args) {
                got[0] = args;
            }
        });
        // fromUnity hands on the id and the content as a two-element array and does not split
        // content on its commas.
        bridge.fromUnity("7", "a,b");
        assertEquals("7", got[0][0]);
        assertEquals("a,b", got[0][1]);
        bridge.callUnity("7", "hello,world");
        // callUnity joins the id and the content with a comma inside the receiver call.
        assertEquals(toUnity("7,hello,world"), UnityPlayer.received.get(0));
        // showToast returns true and shows a toast with the given text.
        assertTrue(bridge.showToast("hi"));
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        bridge.showAlert("title");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Returns the activity that setUp assigned to UnityPlayer.currentActivity.
        assertEquals(activity, bridge.getCurrentActivity());
    }
}
