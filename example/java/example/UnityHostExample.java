/*
 * Runs the Unity plug-in flow and then the H5 game shell flow inside one Robolectric test,
 * printing what Unity and the game page receive. Both flows send MgAndroidSdkProcessor's requests
 * to the same StubServer. PagePlayer acts for the page scripts by firing WebViewClient callbacks
 * and invoking the registered external object.
 */
package example;

import static example.PagePlayer.awaitUnity;
import static example.PagePlayer.call;
import static example.PagePlayer.idle;
import static example.PagePlayer.playPage;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.alrano.android.h5.H5AppManager;
import com.alrano.android.mgsdk.MgAndroidSdkProcessor;
import com.alrano.android.mgsdk.MgH5WebSdkUnity2Android;
import com.alrano.android.mgsdk.MgSdkConfig;
import com.alrano.unityandroidinteropmodule.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/**
 * The example: Unity's part, then an H5 shell's, with Robolectric as the Android host and the
 * stand-in API server on this machine. The pages' part is played by PagePlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        StubServer api = new StubServer();
        // Set before MESSAGE_INIT, because the init request and the login and payment page URLs
        // are built from this base.
        MgAndroidSdkProcessor.getInstance().apiBaseUrl = api.url();

        System.out.println("== Unity plug-in");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Assigned before the plug-in is first used, as the tests' setUp also does.
        UnityPlayer.currentActivity = activity;
        MgH5WebSdkUnity2Android plugin = new MgH5WebSdkUnity2Android();
        // productIDMap maps the goods key gem100 to sku.gem.100, and the payment below asks for
        // gem100.
        plugin.fromUnity("MESSAGE_INIT", "{\"AppKey\":\"demo-app-key\",\"CallbackId\":\"cb-1\",\"productIDMap\":{\"gem100\":\"sku.gem.100\"}}");
        // awaitUnity removes the message it matches, so each later await sees only newer messages.
        System.out.println("Unity got: " + awaitUnity("MESSAGE_INIT_SDK_RESULT"));
        plugin.fromUnity("MESSAGE_LOGIN", "");
        // Login needs a finished init. playPage waits for the login page and fires its start and
        // finish callbacks.
        WebView login = playPage(activity, "/web/indexh4/");
        System.out.println("login page: " + shadowOf(login).getLastLoadedUrl());
        call(login, "MgExchange", "loginStatus", "success,10001,Player One,player1");
        System.out.println("Unity got: " + awaitUnity("MESSAGE_LOGIN_SUCCESS"));
        plugin.fromUnity("MESSAGE_PAYMENT", "{\"goodsKey\":\"gem100\",\"comment\":\"first gems\"}");
        WebView payment = playPage(activity, "/web/paymentListh4/");
        System.out.println("payment page: " + shadowOf(payment).getLastLoadedUrl());
        // Closing without a payment result makes the plug-in report fail to Unity, as
        // closingThePaymentWindowReportsFail asserts.
        activity.findViewById(R.id.btnClose).performClick(); // the player closes it unpaid
        System.out.println("Unity got: " + awaitUnity("MESSAGE_PAYMENT_RESULT"));
        // Resets the singleton SDK, so the shell below starts from an uninitialised state.
        MgAndroidSdkProcessor.getInstance().destroy();

        System.out.println("== H5 game shell");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        H5AppManager.getInstance().init(host, MgSdkConfig.fromJson("{\"AppKey\":\"demo-app-key\",\"CallbackId\":\"cb-2\"}"));
        H5AppManager.getInstance().load(api.url() + "/game/index.html");
        WebView game = playPage(host, "/game/index.html");
        // notify("login") opens the SDK login page. That page's success is then sent back into the
        // game page as evaluated JavaScript.
        call(game, "notify", "login");
        call(playPage(host, "/web/indexh4/"), "MgExchange", "loginStatus", "success,10002,Player Two,player2");
        // The game-page script is evaluated asynchronously, so the main looper is idled up to 100
        // times until some script appears.
        for (int i = 0; i < 100 && shadowOf(game).getLastEvaluatedJavascript() == null; i++) {
            idle();
        }
        System.out.println("game page got: " + shadowOf(game).getLastEvaluatedJavascript());
        H5AppManager.getInstance().destroy();
        api.stop();
    }
}
