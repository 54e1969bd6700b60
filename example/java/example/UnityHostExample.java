package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alrano.android.h5.H5AppManager;
import com.alrano.android.mgsdk.MgAndroidSdkProcessor;
import com.alrano.android.mgsdk.MgH5WebSdkUnity2Android;
import com.alrano.android.mgsdk.MgSdkConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/**
 * The example: does Unity's part, and then an H5 shell's, with Robolectric as the Android host and
 * the stand-in API server on this machine. Robolectric's WebView runs no JavaScript, so the pages'
 * part is played here as a browser would: page started and finished, then the page's calls on
 * the object registered as "external".
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    StubServer api;

    @Test
    public void run() throws Exception {
        api = new StubServer();
        MgAndroidSdkProcessor.getInstance().apiBaseUrl = api.url();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("== Unity plug-in");
        UnityPlayer.currentActivity = activity;
        MgH5WebSdkUnity2Android plugin = new MgH5WebSdkUnity2Android();
        plugin.fromUnity("MESSAGE_INIT", "{\"AppKey\":\"demo-app-key\",\"CallbackId\":\"cb-1\",\"productIDMap\":{\"gem100\":\"sku.gem.100\"}}");
        awaitUnity("MESSAGE_INIT_SDK_RESULT");
        plugin.fromUnity("MESSAGE_LOGIN", "");
        playPage(activity, "/web/indexh4/", "loginStatus", "success,10001,Player One,player1@example");
        awaitUnity("MESSAGE_LOGIN_SUCCESS");
        plugin.fromUnity("MESSAGE_PAYMENT", "{\"goodsKey\":\"gem100\",\"comment\":\"first gems\"}");
        playPage(activity, "/web/paymentListh4/", null, null);
        System.out.println("payment page: " + shadowOf(page(activity, "/web/paymentListh4/")).getLastLoadedUrl());
        activity.findViewById(com.alrano.unityandroidinteropmodule.R.id.btnClose).performClick(); // the player closes it unpaid
        awaitUnity("MESSAGE_PAYMENT_RESULT");
        MgAndroidSdkProcessor.getInstance().destroy();

        System.out.println("== H5 game shell");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MgSdkConfig config = MgSdkConfig.fromJson("{\"AppKey\":\"demo-app-key\",\"CallbackId\":\"cb-2\"}");
        H5AppManager.getInstance().init(host, config);
        H5AppManager.getInstance().load(api.url() + "/game/index.html");
        WebView game = page(host, "/game/index.html");
        call(game, "notify", "login");
        playPage(host, "/web/indexh4/", "loginStatus", "success,10002,Player Two,player2@example");
        for (int i = 0; i < 100 && shadowOf(game).getLastEvaluatedJavascript() == null; i++) {
            idle();
        }
        System.out.println("game page got: " + shadowOf(game).getLastEvaluatedJavascript());
        H5AppManager.getInstance().destroy();
        api.stop();
    }

    /** Waits until Unity has a message starting with that id, and prints what Unity received. */
    void awaitUnity(String id) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            for (String m : UnityPlayer.received) {
                if (m.contains("(" + id + ",")) {
                    UnityPlayer.received.clear();
                    System.out.println("Unity got: " + m);
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("Unity got no " + id + ": " + UnityPlayer.received);
    }

    /** Plays the page loaded from that path: it starts, finishes, then calls external.MgExchange(method, param). */
    void playPage(Activity activity, String path, String method, String param) throws Exception {
        WebView view = null;
        for (int i = 0; i < 500 && view == null; i++) {
            idle();
            view = page(activity, path);
            Thread.sleep(10);
        }
        ShadowWebView shadow = shadowOf(view);
        String url = shadow.getLastLoadedUrl();
        System.out.println("page loaded: " + url);
        shadow.getWebViewClient().onPageStarted(view, url, null);
        shadow.getWebViewClient().onPageFinished(view, url);
        idle();
        if (method != null) {
            call(view, "MgExchange", method, param);
        }
    }

    static void call(WebView view, String name, String... args) throws Exception {
        Object external = shadowOf(view).getJavascriptInterface("external");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = external.getClass().getMethod(name, types);
        m.setAccessible(true);
        m.invoke(external, (Object[]) args);
        idle();
    }

    static WebView page(Activity activity, String path) {
        List<WebView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        for (WebView v : views) {
            String url = shadowOf(v).getLastLoadedUrl();
            if (url != null && url.contains(path)) {
                return v;
            }
        }
        return null;
    }

    static void collect(View view, List<WebView> out) {
        if (view instanceof WebView) {
            out.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
