/*
 * Wraps a lazily created MgWebview: it centers the webview on the current activity's display,
 * forwards script, loading, visibility and native-callback calls to it, and relays its load and
 * close notifications as events. Each public operation returns early once disposed, and otherwise
 * calls initWebview first, so the webview is built on first use. The activity resolver and the
 * horizontalCenter and verticalCenter offsets must be set before that first use. open(url) sets a
 * flag that onLoaded consumes to show the webview after the next load. dispose releases an
 * existing webview and blocks further calls.
 */
package com.alrano.android.webview;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.webkit.ValueCallback;

import com.alrano.android.assi.ICurrentActivityResolver;
import com.alrano.event.EventHandler;
import com.alrano.util.android.AndroidUtil;

import org.json.JSONObject;

public class MgWebViewProxy implements MgWebview.IListener {

    ICurrentActivityResolver currentActivityResolver;
    public MgWebview webview;
    public EventHandler EVENT_URL_BEGIN_LOAD = new EventHandler();
    public EventHandler EVENT_URL_LOADED = new EventHandler();
    public EventHandler EVENT_WINDOW_CLOSED = new EventHandler();

    /**
     * Offsets subtracted from the centered position only when the webview is created, so changing
     * them after first use has no effect.
     */
    public int horizontalCenter;
    public int verticalCenter;

    boolean isDisposed = false;

    protected int webViewWidth;
    protected int webViewHeight;

    /**
     * Default webview size of 1024 by 896 pixels.
     */
    public MgWebViewProxy() {
        webViewWidth = 1024;
        webViewHeight = 896;
    }

    public MgWebViewProxy(int webViewWidth, int webViewHeight) {
        this.webViewWidth = webViewWidth;
        this.webViewHeight = webViewHeight;
    }

    public void setCurrentActivityResolver(ICurrentActivityResolver currentActivityResolver) {
        this.currentActivityResolver = currentActivityResolver;
    }

    public void executeJS(String js, ValueCallback<String> valueCallback) {
        if (isDisposed) return;

        this.initWebview();

        // Wrapping the snippet in an immediately invoked function keeps its declarations local and
        // lets it use a top-level return statement.
        StringBuilder stringBuilderJs = new StringBuilder();
        stringBuilderJs.append("(function(){");
        stringBuilderJs.append(js);
        stringBuilderJs.append("})();");

        this.webview.EvaluateJS(stringBuilderJs.toString(), valueCallback);
    }

    public String registerJsNativeCallBack(final MgWebview.IJsNativeCallBack nativeCallBack) {
        if (isDisposed) return null;
        initWebview();
        return webview.registerJsNativeCallBack(nativeCallBack);
    }

    /**
     * Static, so it works without creating or touching a webview.
     */
    public static String genCodeJsNativeCallback(String nativeCallBackIdentity, String... params) {
        return MgWebview.genCodeJsNativeCallback(nativeCallBackIdentity, params);
    }

    /**
     * destroy the webview and this proxy
     */
    public void dispose() {
        // isDisposed is set only when a webview exists, so disposing before first use leaves the
        // proxy usable.
        if (this.webview != null) {
            this.webview.Dispose();
            webview = null;
            isDisposed = true;
        }
    }

    /**
     * Close webview
     */
    public void close() {
        if (isDisposed) return;

        // Fires EVENT_WINDOW_CLOSED here as well, since onClose is not assumed to run for a close
        // made through the proxy.
        this.initWebview();

        webview.Close();

        this.EVENT_WINDOW_CLOSED.execute(this, null);
    }

    /**
     * load url
     *
     * @param url
     */
    public void load(String url) {
        if (isDisposed) return;

        this.initWebview();

        this.webview.LoadURL(url);
    }

    /**
     * Open Webview
     */
    public void open() {

        if (isDisposed) return;

        this.initWebview();

        this.webview.SetVisibility(true);

    }

    /**
     * load url and open WebView
     *
     * @param url
     */
    public boolean isSetWebviewVisibleAfterUrlLoadedOnce;

    public void open(String url) {

        if (isDisposed) return;

        this.initWebview();

        this.webview.LoadURL(url);

        // Only marks the request; onLoaded makes the webview visible once the load finishes.
        isSetWebviewVisibleAfterUrlLoadedOnce = true;

    }

    public void setVisibility(Boolean visibility){
        if(isDisposed) return;

        initWebview();

        webview.SetVisibility(visibility);
    }

    public void setCloseButtonVisibility(Boolean visible){
        if(isDisposed) return;

        initWebview();

        webview.SetCloseButtonVisibility(visible);

    }

    public void setJsObject(String jsObjChain, String objDefine) {

        if (isDisposed) return;

        this.initWebview();

        this.webview.SetJsObject(jsObjChain, objDefine);
    }

    public void addJavascriptInterface(Object object, String name) {
        if (isDisposed) return;
        initWebview();
        this.webview.addJavascriptInterface(object, name);
    }

    protected void initWebview() {
        if (isDisposed) return;

        if (this.webview == null) {
            this.webview = new MgWebview();
            this.webview.SetCurrentActivityResolver(this.currentActivityResolver);


            DisplayMetrics displayMetrics = getDisplayMetrics();
            // Centers the webview on the display: a 1920 by 1080 screen with a 1024 by 896 webview
            // gives left 448 and top 92, and a horizontalCenter of 40 then places it at x 408. A
            // display smaller than the webview yields negative values.
            int left = (int) ((displayMetrics.widthPixels - webViewWidth) * 0.5);
            int top = (int) ((displayMetrics.heightPixels - webViewHeight) * 0.5);

            this.webview.Init(left - horizontalCenter, top - verticalCenter, webViewWidth, webViewHeight);


            this.webview.setListener(this);
        }
    }

    public void html_window_alert(String s) {
        if (isDisposed) return;

        this.initWebview();

        // JSONObject.quote turns the text into a quoted, escaped string literal, so quotes or
        // newlines in it cannot break the script.
        this.webview.EvaluateJS("alert(" + JSONObject.quote(s) + ")", null);
    }

    @Override
    public void onLoaded(String url) {
        if (isDisposed) return;

        // One-shot: the flag is cleared before showing, so later loads do not force visibility
        // again.
        if (this.isSetWebviewVisibleAfterUrlLoadedOnce) {
            isSetWebviewVisibleAfterUrlLoadedOnce = false;
            webview.SetVisibility(true);
        }

        this.EVENT_URL_LOADED.execute(this, url);
    }

    @Override
    public void onBeginLoad(String url) {
        if (isDisposed) return;

        this.EVENT_URL_BEGIN_LOAD.execute(this, url);
    }

    @Override
    public void onClose() {
        // Reached when the webview itself closes, for example through its close button.
        if (isDisposed) return;

        this.EVENT_WINDOW_CLOSED.execute(this, null);
    }

    protected DisplayMetrics getDisplayMetrics() {
        return AndroidUtil.getDisplayMetrics(this.getCurrentActivity());
    }

    Activity getCurrentActivity() {
        // Throws NullPointerException if setCurrentActivityResolver was never called, which
        // initWebview would hit on first use.
        return this.currentActivityResolver.getCurrentActivity();
    }
}
