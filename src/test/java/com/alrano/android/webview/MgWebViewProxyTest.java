/*
 * Drives the overlay web view through MgWebViewProxy inside a Robolectric activity, and checks
 * AndroidUtil's screen size helpers. The tests cover the frame's placement and visibility, script
 * injection, native callbacks, headers, cookies, history and lifecycle. setUp builds a 400×300
 * proxy bound to one activity, records its begin-load, loaded and closed events into a shared
 * list, and loads a first page so the overlay is attached. Page events are raised by calling the
 * captured WebViewClient directly, and idle() then runs any work the proxy posted to the main
 * looper.
 */
package com.alrano.android.webview;

import static example.PagePlayer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alrano.android.assi.ICurrentActivityResolver;
import com.alrano.event.EventHandler;
import com.alrano.unityandroidinteropmodule.R;
import com.alrano.util.android.AndroidUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** W1–W4: the overlay web view, and T3: AndroidUtil. */
@RunWith(RobolectricTestRunner.class)
public class MgWebViewProxyTest {
    Activity activity;
    MgWebViewProxy proxy;
    WebView view;
    ShadowWebView shadow;
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        proxy = new MgWebViewProxy(400, 300);
        proxy.setCurrentActivityResolver(new ICurrentActivityResolver() {
            @Override
            public Activity getCurrentActivity() {
                return activity;
            }
        });
        // These are set before load, so the first placement already shifts the frame 10 px left
        // and 20 px up from the centre, as placesOpensAndCloses checks.
        proxy.horizontalCenter = 10;
        proxy.verticalCenter = 20;
        record(proxy.EVENT_URL_BEGIN_LOAD, "begin:");
        record(proxy.EVENT_URL_LOADED, "loaded:");
        record(proxy.EVENT_WINDOW_CLOSED, "closed");
        proxy.load("https://page.test/a");
        // The close button and the WebView share a parent, and child 1 of that parent is taken as
        // the WebView, so this lookup depends on the overlay layout's child order.
        view = (WebView) ((android.view.ViewGroup) activity.findViewById(R.id.btnClose).getParent()).getChildAt(1);
        shadow = shadowOf(view);
    }

    /**
     * Events raised with a null argument, such as closed, record the bare name.
     */
    void record(EventHandler handler, final String name) {
        handler.add(new EventHandler.Action() {
            @Override
            public void execute(Object sender, Object args) {
                events.add(args == null ? name : name + args);
            }
        });
    }

    /**
     * Plays a page load as the WebViewClient would see it, start then finish, so the proxy raises
     * begin and loaded events for url; idle() lets any posted visibility change run before the
     * caller asserts.
     */
    void finish(String url) {
        shadow.getWebViewClient().onPageStarted(view, url, null);
        shadow.getWebViewClient().onPageFinished(view, url);
        idle();
    }

    @Test
    public void placesOpensAndCloses() {
        View frame = (View) view.getParent();
        // The frame is centred, then offset by the centre fields: on a 1080 px wide screen, x =
        // (1080 - 400) / 2 - 10 = 330.
        assertEquals((AndroidUtil.getScreenWidth(activity) - 400) / 2 - 10, (int) frame.getX());
        assertEquals((AndroidUtil.getScreenHeight(activity) - 300) / 2 - 20, (int) frame.getY());
        assertEquals(400, frame.getLayoutParams().width);
        assertEquals("https://page.test/a", shadow.getLastLoadedUrl());

        // Hiding raises the closed event, and open(url) keeps the frame GONE until finish()
        // reports that page, which makes it VISIBLE.
        proxy.setVisibility(false);
        proxy.open("https://page.test/b");
        assertEquals(View.GONE, frame.getVisibility());
        finish("https://page.test/b");
        assertEquals(View.VISIBLE, frame.getVisibility());
        // After a second hide, a page that finishes with no pending open leaves the frame hidden,
        // while open() with no URL shows it again at once.
        proxy.setVisibility(false);
        finish("https://page.test/c");
        assertEquals(View.GONE, frame.getVisibility());
        proxy.open();
        assertEquals(View.VISIBLE, frame.getVisibility());
        // Each "closed" here comes from setVisibility(false); the load in setUp adds no entries.
        assertEquals("[closed, begin:https://page.test/b, loaded:https://page.test/b, closed, begin:https://page.test/c, loaded:https://page.test/c]", events.toString());

        events.clear();
        // The button goes INVISIBLE rather than GONE, so it keeps its space in the layout.
        proxy.setCloseButtonVisibility(false);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnClose).getVisibility());
        proxy.setCloseButtonVisibility(true);
        // Clicking close hides the frame, blanks the page with about:blank and raises exactly one
        // closed event.
        activity.findViewById(R.id.btnClose).performClick();
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals("about:blank", shadow.getLastLoadedUrl());
        assertEquals("[closed]", events.toString());
        // A second proxy that never loaded still has its own overlay as the newest child of the
        // content view, and setCloseButtonVisibility reaches that overlay's button, not the first
        // proxy's.
        MgWebViewProxy fresh = new MgWebViewProxy(400, 300);
        fresh.setCurrentActivityResolver(proxy.currentActivityResolver);
        fresh.setCloseButtonVisibility(false);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(View.INVISIBLE, content.getChildAt(content.getChildCount() - 1).findViewById(R.id.btnClose).getVisibility());
        // close() hides the frame again, and events gains entries beyond the single closed from
        // the click.
        proxy.open();
        proxy.close();
        assertEquals(View.GONE, frame.getVisibility());
        assertTrue(events.size() > 1);
    }

    @Test
    public void scriptsAndInterfaces() {
        proxy.executeJS("go()", null);
        // executeJS wraps the code in an immediately invoked function, and setJsObject assigns the
        // value text as given, unquoted.
        assertEquals("(function(){go()})();", shadow.getLastEvaluatedJavascript());
        proxy.setJsObject("window.cfg", "{a:1}");
        assertEquals("window.cfg={a:1}", shadow.getLastEvaluatedJavascript());
        // The message becomes a double-quoted JS literal: quotes and the newline are
        // backslash-escaped, and the apostrophe is kept.
        proxy.html_window_alert("it's \"done\"\n");
        assertEquals("alert(\"it's \\\"done\\\"\\n\")", shadow.getLastEvaluatedJavascript());
        Object bridge = new Object();
        proxy.addJavascriptInterface(bridge, "bridge");
        assertSame(bridge, shadow.getJavascriptInterface("bridge"));
        try {
            // The AndroidNative name is reserved for the proxy's own bridge, so registering
            // another object under it throws with this message.
            proxy.addJavascriptInterface(bridge, MgWebview.ANDROID_NATIVE_NAME);
            fail();
        } catch (RuntimeException e) {
            assertEquals("don't support name:AndroidNative", e.getMessage());
        }
    }

    @Test
    public void nativeCallbacksFromPageCodeAndUnityUrls() {
        final List<String> got = new ArrayList<>();
        MgWebview.IJsNativeCallBack callBack = new MgWebview.IJsNativeCallBack() {
            String id;

            public void setID(String id) {
                this.id = id;
            }

            public String getID() {
                return id;
            }

            public String getName() {
                return "cb";
            }

            public void onCallInJs(String... params) {
                got.add(String.join("|", params));
            }
        };
        // The id is "nativeCallBack_" followed by the callback's name and an underscore, and
        // registration also hands it to the callback through setID.
        String id = proxy.registerJsNativeCallBack(callBack);
        assertTrue(id, id.startsWith("nativeCallBack_cb_"));
        assertEquals(id, callBack.getID());
        // the page runs the generated code with string literals as the parameters: JS concatenation leaves the JSON
        String code = MgWebViewProxy.genCodeJsNativeCallback(id, "\"x,y\"", "\"z\"");
        assertTrue(code, code.startsWith("AndroidNative.call(\"{"));
        // Takes the text between the first (" and the last ") and removes each "+" joint, giving
        // the single string the bridge's call() receives; "x,y" stays one parameter, which the
        // callback joins with z as x,y|z.
        String argument = code.substring(code.indexOf("(\"") + 2, code.lastIndexOf("\")")).replace("\"+\"", "");
        ((MgWebview) shadow.getJavascriptInterface(MgWebview.ANDROID_NATIVE_NAME)).call(argument);
        // A unity: URL is consumed (true) and its JSON body is dispatched to the callback with
        // that id, adding u; ordinary URLs return false and are left to the WebView.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "unity:{'nativeCallBackID':'" + id + "','params':['u']}"));
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "https://page.test/next"));
        // An id with no registered callback is ignored; idle() runs any work posted to the main
        // looper, so every dispatch has happened before got is checked.
        proxy.webview.call("{'nativeCallBackID':'unknown','params':['v']}");
        idle();
        assertEquals("[x,y|z, u]", got.toString());
    }

    @Test
    public void headersCookiesHistoryAndLifecycle() {
        MgWebview webview = proxy.webview;
        // The custom header goes with the next load, and after removal its lookup gives null.
        webview.AddCustomHeader("X-Token", "t1");
        proxy.load("https://page.test/h");
        assertEquals("t1", shadow.getLastAdditionalHttpHeaders().get("X-Token"));
        webview.RemoveCustomHeader("X-Token");
        assertNull(webview.GetCustomHeaderValue("X-Token"));

        // GetCookies returns what CookieManager holds for the URL, and ClearCookies removes it,
        // after which the lookup is null.
        CookieManager.getInstance().setCookie("https://page.test", "a=1");
        assertEquals("a=1", webview.GetCookies("https://page.test"));
        webview.ClearCookies();
        assertNull(webview.GetCookies("https://page.test"));

        shadow.pushEntryToHistory("https://page.test/1");
        shadow.pushEntryToHistory("https://page.test/2");
        // The key listener has no public getter, so it is read from View's internal listener
        // fields; with history behind the page, it consumes BACK and goes back one step.
        Object listeners = ReflectionHelpers.getField(view, "mListenerInfo");
        View.OnKeyListener keys = ReflectionHelpers.getField(listeners, "mOnKeyListener");
        assertTrue(keys.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // idle() runs any posted work before the back and forward invocation counts are read.
        webview.GoForward();
        idle();
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(1, shadow.getGoForwardInvocations());

        // The second of the four values, 2, lands in topMargin.
        webview.SetMargins(1, 2, 3, 4);
        assertEquals(2, ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin);
        // LoadHTML goes through loadDataWithBaseURL with the markup unchanged.
        webview.LoadHTML("<p>hi</p>", "https://page.test/");
        assertEquals("<p>hi</p>", shadow.getLastLoadDataWithBaseURL().data);
        webview.OnApplicationPause(true);
        assertTrue(shadow.wasOnPauseCalled());
        webview.OnApplicationPause(false);
        assertTrue(shadow.wasOnResumeCalled());
        assertTrue(MgWebview.IsWebViewAvailable());

        // Destroy destroys the WebView and detaches it; the later Close, Dispose, dispose, script
        // and registration calls must not throw, and registration gives null.
        webview.Destroy();
        assertTrue(shadow.wasDestroyCalled());
        assertNull(view.getParent());
        webview.Close();
        webview.Dispose();
        proxy.dispose();
        proxy.executeJS("go()", null);
        assertNull(proxy.registerJsNativeCallBack(null));
    }

    @Test
    public void screenSize() {
        // Width and height are the resource display metrics in pixels, and getDisplayMetrics hands
        // out a new object on each call.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, AndroidUtil.getScreenWidth(activity));
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, AndroidUtil.getScreenHeight(activity));
        assertEquals(AndroidUtil.getScreenWidth(activity), AndroidUtil.getDisplayMetrics(activity).widthPixels);
        assertNotSame(AndroidUtil.getDisplayMetrics(activity), AndroidUtil.getDisplayMetrics(activity));
    }
}
