/*
 * Shows a web page in an overlay on the host's current activity and bridges it to JavaScript. The
 * activity comes from a static resolver, and nearly every method posts its work to that activity's
 * UI thread. Init must run first: it builds the WebView, its chrome and page clients, its settings
 * and the MgWebviewCustomView container, and most later calls do nothing while the WebView is
 * null. Page events refresh canGoBack and canGoForward and pass through onWebviewEvent, which
 * forwards page start and finish to the IListener. Script calls AndroidNative.call with a JSON
 * message naming a registered callback ID, and call dispatches it to the IJsNativeCallBack stored
 * by registerJsNativeCallBack.
 */
package com.alrano.android.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alrano.android.assi.ICurrentActivityResolver;
import com.alrano.util.android.AndroidUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MgWebview {
    /**
     * Shared by every instance; getCurrentActivity dereferences it, so it must be set before Init,
     * IsWebViewAvailable, ClearCookies on old APIs or any method that posts to the UI thread.
     */
    public static ICurrentActivityResolver currentActivityResolver;

    /**
     * Writes the static field, so the resolver changes for every MgWebview instance, not just this
     * one.
     */
    public void SetCurrentActivityResolver(ICurrentActivityResolver currentActivityResolver) {
        MgWebview.currentActivityResolver = currentActivityResolver;
    }

    /**
     * Holds the WebView and the close button. Init creates it, Dispose sets it to null, and
     * Destroy keeps it so a later Init can reuse it while it is still attached to the activity.
     */
    private MgWebviewCustomView layout = null;
    private WebView mWebView;
    /**
     * canGoBack and canGoForward are copied from the WebView in each navigation-related client
     * callback.
     */
    private boolean canGoBack;
    private boolean canGoForward;
    /**
     * Latest load progress reported by the chrome client, in the range 0 to 100.
     */
    private int progress;
    /**
     * Armed when about:blank finishes loading or Clear runs. The next doUpdateVisitedHistory then
     * clears the history once and disarms it, so the page after the blank one has nothing to go
     * back to. SetVisibility(true) disarms it without clearing.
     */
    boolean isNeedClearHistory = false;
    /**
     * Default user agent, captured in Init before any page loads and sent again on the connections
     * opened by shouldInterceptRequest.
     */
    private String mWebViewUA;
    /**
     * Stays null until the first AddCustomHeader. When it is non-empty, LoadURL passes it to
     * loadUrl and every resource request is fetched again by hand with these headers.
     */
    private Hashtable<String, String> mCustomHeaders;
    /**
     * JSON keys that call reads from incoming messages and that genCodeJsNativeCallback writes
     * into the generated script.
     */
    public static final String NATIVE_CALL_BACK_ID_NAME = "nativeCallBackID";
    public static final String PARAMS_NAME = "params";
    /**
     * Static counter appended to callback IDs, shared by all instances; it advances only after a
     * registration succeeds.
     */
    static int nativeCallBackID = 0;
    /**
     * Name under which Init exposes this object to page script; addJavascriptInterface rejects it
     * so it cannot be replaced.
     */
    public static final String ANDROID_NATIVE_NAME = "AndroidNative";

    /**
     * Callbacks for page start, page finish and hiding; onWebviewEvent and SetVisibility invoke
     * them on the UI thread.
     */
    public interface IListener {
        void onBeginLoad(String url);

        void onLoaded(String url);

        void onClose();
    }

    /**
     * getName becomes part of the ID built by registerJsNativeCallBack, setID receives that ID,
     * and onCallInJs receives the message parameters as strings.
     */
    public interface IJsNativeCallBack {
        public void setID(String id);

        public String getID();

        public String getName();

        public void onCallInJs(String... params);
    }

    /**
     * Inner (non-static) class, so instances can only be created through an enclosing MgWebview.
     */
    public class JsNativeCallBackBase {
        protected String id;

        public void setID(String id) {
            this.id = id;
        }

        public String getID() {
            return id;
        }
    }

    IListener listener;

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    /**
     * 本机webview是否可用
     */
    public static boolean IsWebViewAvailable() {
        // Builds a throwaway WebView on the UI thread and blocks until it is done. Construction
        // failure or an interrupted wait gives false. Called on the UI thread itself,
        // runOnUiThread runs the task at once, so get returns without waiting.
        final Activity activity = getCurrentActivity();
        FutureTask<Boolean> futureTask = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean b = false;
                try {
                    WebView webView = new WebView(activity);
                    if (webView != null) {
                        b = true;
                    }
                } catch (Exception e) {
                    b = false;
                }
                return b;
            }
        });

        activity.runOnUiThread(futureTask);
        boolean b = false;
        try {
            b = futureTask.get();
        } catch (Exception e) {
        }
        return b;
    }


    public void Show() {
        if (!IsInitialized()) {
        }
    }

    public boolean IsInitialized() {
        return mWebView != null;
    }

    public void Init(final int x, final int y, final int width, final int height) {
        final Activity activity = getCurrentActivity();
        final MgWebview webview = this;
        // All setup runs on the UI thread, and only when no WebView exists yet; a repeat call
        // keeps the existing view and ignores the new position and size.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null) {
                    final WebView webView = new WebView(activity);
                    webView.setFocusable(true);
                    webView.setFocusableInTouchMode(true);
                    webView.setWebChromeClient(new WebChromeClient() {
                        // The full-screen view (for example, video) shown by the page, kept so
                        // onHideCustomView can remove the same view.
                        View videoView;

                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            progress = newProgress;
                        }

                        @Override
                        public void onShowCustomView(View view, CustomViewCallback callback) {
                            // The custom view goes into the overlay on a black background;
                            // onHideCustomView removes it and restores transparency.
                            super.onShowCustomView(view, callback);
                            if (layout != null) {
                                videoView = view;
                                layout.setBackgroundColor(Color.BLACK);
                                layout.addView(videoView);
                            }
                        }

                        @Override
                        public void onHideCustomView() {
                            super.onHideCustomView();
                            if (layout != null) {
                                layout.removeView(videoView);
                                layout.setBackgroundColor(Color.TRANSPARENT);
                                videoView = null;
                            }
                        }
                    });
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            canGoBack = webView.canGoBack();
                            canGoForward = webView.canGoForward();
                            // Tab-separated code, description and URL; for example, code -2,
                            // description "x" and URL "u" give "-2\tx\tu".
                            String s = errorCode + "\t" + description + "\t" + failingUrl;
                            webview.onWebviewEvent("CallOnError", s);
                        }

                        @Override
                        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                            canGoBack = webView.canGoBack();
                            canGoForward = webView.canGoForward();
                            String code = Integer.toString(errorResponse.getStatusCode());
                            webview.onWebviewEvent("CallOnHttpError", code);
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            // The about:blank loads used by Clear and Dispose are not reported to
                            // the listener.
                            if (!"about:blank".equals(url)) {
                                canGoBack = webView.canGoBack();
                                canGoForward = webView.canGoForward();
                                webview.onWebviewEvent("CallOnStarted", url);
                            }
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // A finished blank page arms the history clear instead of reporting a
                            // load.
                            if ("about:blank".equals(url)) {
                                isNeedClearHistory = true;
                            } else {
                                canGoBack = webView.canGoBack();
                                canGoForward = webView.canGoForward();
                                webview.onWebviewEvent("CallOnLoaded", url);
                            }
                        }

                        @Override
                        public void onLoadResource(WebView view, String url) {
                            if (!"about:blank".equals(url)) {
                                canGoBack = webView.canGoBack();
                                canGoForward = webView.canGoForward();
                            }
                        }

                        @Override
                        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                            WebResourceResponse response;
                            // With no custom headers, the request takes the normal WebView path.
                            // Otherwise it is fetched here so the headers also reach subresources.
                            if (mCustomHeaders != null && !mCustomHeaders.isEmpty()) {
                                // pre-process the resources
                                HttpURLConnection urlCon = null;
                                try {
                                    urlCon = (HttpURLConnection) new URL(url).openConnection();
                                    // combine standard headers with custom and let later overwrite
                                    urlCon.setRequestProperty("User-Agent", mWebViewUA);
                                    for (Map.Entry<String, String> entry : mCustomHeaders.entrySet()) {
                                        urlCon.setRequestProperty(entry.getKey(), entry.getValue());
                                    }
                                    urlCon.connect();
                                    // get the mime-type from the HTTP header
                                    String mime = urlCon.getContentType().split(";", 2)[0];

                                    // set encoding if it was set in the HTTP header
                                    String enc = urlCon.getContentEncoding();

                                    // receive response as stream and wrap in new WebResource with mime-type and enc (if it had been set)
                                    response = new WebResourceResponse(mime, enc, urlCon.getInputStream());

                                } catch (Exception e) {
                                    // in case of exception fall back to the default handling
                                    if (urlCon != null) {
                                        urlCon.disconnect();
                                    }
                                    // Any failure while connecting or reading the headers drops
                                    // the connection and lets WebView load the resource itself.
                                    response = super.shouldInterceptRequest(view, url);
                                }
                            } else {
                                // on empty headers do same as Android
                                response = super.shouldInterceptRequest(view, url);
                            }
                            return response;
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            canGoBack = webView.canGoBack();
                            canGoForward = webView.canGoForward();
                            boolean b = true;
                            // Returning false lets WebView load web, file and javascript: URLs
                            // itself. Every other scheme returns true, so WebView does not load
                            // it.
                            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://") || url.startsWith("javascript:")) {
                                b = false;
                            } else if (url.startsWith("unity:")) {
                                // Drops the six-character "unity:" prefix; for example,
                                // "unity:{...}" passes "{...}" on, which call then parses as JSON.
                                final String message = url.substring(6);
                                webview.onWebviewEvent("CallFromJS", message);
                            } else {
                                // Other schemes, such as tel: or mailto:, are handed to an
                                // external app only if some activity can handle the intent;
                                // otherwise the link is ignored.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                PackageManager pm = activity.getPackageManager();
                                List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
                                if (list.size() > 0) {
                                    view.getContext().startActivity(intent);
                                }
                            }
                            return b;
                        }

                        @Override
                        public void doUpdateVisitedHistory(WebView view, String url,
                                                           boolean isReload) {
                            super.doUpdateVisitedHistory(view, url, isReload);
                            // Runs after the base class records the entry, so the clear also
                            // removes the entry just added.
                            if (isNeedClearHistory) {
                                view.clearHistory();
                                isNeedClearHistory = false;
                            }
                        }

                        @Override
                        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                            Log.e("MgWebview", error.toString());
                            // Cancelling aborts the load instead of continuing past the
                            // certificate error.
                            handler.cancel(); // Reject pages with SSL certificate errors
                        }
                    });
                    // Exposes this object to page script as AndroidNative; on API 17 and later
                    // only @JavascriptInterface methods, here call, are reachable.
                    webView.addJavascriptInterface(webview, ANDROID_NATIVE_NAME);
                    webView.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            boolean b = false;
                            // Only key-down is handled. Back is always consumed while the WebView
                            // has focus, so the activity never gets it, even when there is no
                            // history to go back to.
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_BACK:
                                        if (webView.canGoBack()) {
                                            GoBack();
                                        }
                                        b = true;
                                        break;
                                }
                            }
                            return b;
                        }
                    });
                    WebSettings webSettings = webView.getSettings();
                    mWebViewUA = webSettings.getUserAgentString();
                    webSettings.setSupportZoom(true);// default false
                    webSettings.setBuiltInZoomControls(true);// default false
                    webSettings.setDisplayZoomControls(false);
                    webSettings.setLoadWithOverviewMode(true);// default false
                    webSettings.setUseWideViewPort(false);// default false
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setAppCacheEnabled(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        webSettings.setAllowUniversalAccessFromFileURLs(false);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        webSettings.setMediaPlaybackRequiresUserGesture(false);
                    }
                    webSettings.setDatabaseEnabled(true);
                    webSettings.setDomStorageEnabled(true);
                    // Databases go in the app's private directory, which getDir names with an
                    // "app_" prefix.
                    String cacheDirPath = webView.getContext().getDir("databases", Context.MODE_PRIVATE).getPath();
                    webSettings.setDatabasePath(cacheDirPath);
                    // The existing container is reused only while it is still attached to the
                    // activity's content view; otherwise a new one is added at x, y with the
                    // requested width and height.
                    if (layout == null || layout.getParent() != activity.findViewById(android.R.id.content)) {
                        layout = new MgWebviewCustomView(activity);
                        RelativeLayout.LayoutParams relativeLayout_LayoutParams = new RelativeLayout.LayoutParams(width, height);
                        layout.setX(x);
                        layout.setY(y);
                        activity.addContentView(layout, relativeLayout_LayoutParams);
                        layout.setFocusable(true);
                        layout.setFocusableInTouchMode(true);
                    }
                    // Back-reference used by the container's close button to reach
                    // onClick_closeBtn.
                    layout.mgWebview = MgWebview.this;
                    layout.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    mWebView = webView;
                }
            }
        });
        //watch soft keybard show/hide
        final View activityRootView = activity.getWindow().getDecorView()
                .getRootView();
        // Registered on every Init call, on the caller's thread, even when the WebView already
        // exists.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        activityRootView.getWindowVisibleDisplayFrame(r);
                        Display display = activity.getWindowManager().getDefaultDisplay();
                        int screenHeight;
                        // Display.getSize is missing on very old APIs; the NoSuchMethodError path
                        // falls back to getHeight.
                        try {
                            Point size = new Point();
                            display.getSize(size);
                            screenHeight = size.y;
                        } catch (NoSuchMethodError e) {
                            //noinspection deprecation
                            screenHeight = display.getHeight();
                        }

                        // The root view's height minus the visible frame's height; for example,
                        // 1920 minus 1100 gives 820, which is above a third of a 1920 screen (640)
                        // and counts as the keyboard showing.
                        int keypadHeight = activityRootView.getRootView()
                                .getHeight()
                                - (r.bottom - r.top);

                        if (keypadHeight > screenHeight / 3) {
                        }
                    }
                });
    }

    public void Destroy() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes and destroys only the WebView. The container stays attached, so a later
                // Init can place a new WebView in it.
                if (mWebView != null) {
                    mWebView.stopLoading();
                    layout.removeView(mWebView);
                    mWebView.destroy();
                    mWebView = null;
                }
            }
        });
    }

    public void LoadURL(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    // Top-level loads carry the custom headers only when at least one is set.
                    if (mCustomHeaders != null && !mCustomHeaders.isEmpty()) {
                        mWebView.loadUrl(url, mCustomHeaders);
                    } else {
                        mWebView.loadUrl(url);
                    }
                }
            }
        });
    }

    /**
     * 释放webview
     */
    public void Dispose() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Loads a blank page first to stop scripts and media, then empties and drops the
                // container, so the next Init builds a new one.
                if (layout != null && mWebView != null) {
                    layout.removeAllViews();
                    layout = null;
                    mWebView.loadUrl("about:blank");
                    mWebView.onPause();
                    mWebView.removeAllViews();
                    mWebView.clearHistory();
                    mWebView.clearCache(false);
                    mWebView.getSettings().setJavaScriptEnabled(false);
                    mWebView.destroyDrawingCache();
                    mWebView.destroy();
                    mWebView = null;
                }
            }
        });
    }


    /**
     * Clear and SetVisibility each post in turn to the UI thread, so the blank page is queued
     * before the overlay is hidden and onClose fires.
     */
    public void Close() {
        Clear();
        SetVisibility(false);
    }

    public void Clear() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    // Loading about:blank also arms the history clear through onPageFinished; the
                    // flag is set here as well.
                    mWebView.loadUrl("about:blank");
                    isNeedClearHistory = true;
                }
            }
        });
    }

    public void LoadHTML(final String html, final String baseURL) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    // A null history URL; the HTML is passed as text/html with the UTF8 encoding
                    // name.
                    mWebView.loadDataWithBaseURL(baseURL, html, "text/html", "UTF8", null);
                }
            }
        });
    }

    public void EvaluateJS(final String js, final ValueCallback<String> resultReceiver) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    // Before KitKat the script runs as a javascript: URL and resultReceiver is
                    // never called. URLEncoder turns spaces into "+", which is replaced with "%20"
                    // so they decode back to spaces; for example, "a b" becomes "a%20b".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mWebView.evaluateJavascript(js, resultReceiver);
                    } else {
                        mWebView.loadUrl("javascript:" + URLEncoder.encode(js).replace("+", "%20"));
                    }
                }
            }
        });
    }

    public boolean IsMainThread() {
        return Looper.getMainLooper().equals(Looper.myLooper());
    }

    public void GoBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.goBack();
                }
            }
        });
    }

    public void GoForward() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.goForward();
                }
            }
        });
    }

    public void SetMargins(int left, int top, int right, int bottom) {
        // Margins are in pixels. The params are built on the caller's thread and applied on the UI
        // thread.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
        params.setMargins(left, top, right, bottom);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.setLayoutParams(params);
                }
            }
        });
    }

    public void SetCloseButtonVisibility(final boolean visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (layout != null) {
                    layout.SetCloseButtonVisibility(visibility);
                }
            }
        });
    }

    public void SetVisibility(final boolean visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    // Showing disarms the pending history clear and moves focus to the WebView so
                    // it receives the back key.
                    if (visibility) {
                        isNeedClearHistory = false;
                        layout.setVisibility(View.VISIBLE);
                        layout.requestFocus();
                        mWebView.requestFocus();
                    } else if (layout.getVisibility() != View.GONE) {
                        layout.setVisibility(View.GONE);
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                }
            }
        });
    }

    public void OnApplicationPause(final boolean paused) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    if (paused) {
                        // pauseTimers and resumeTimers act on every WebView in the process, not
                        // just this one.
                        mWebView.onPause();
                        mWebView.pauseTimers();
                    } else {
                        mWebView.onResume();
                        mWebView.resumeTimers();
                    }
                }
            }
        });
    }

    public void AddCustomHeader(String headerKey, String headerValue) {
        // Created on first use. Hashtable rejects null keys and values with a
        // NullPointerException.
        if (mCustomHeaders == null) {
            mCustomHeaders = new Hashtable<String, String>();
        }
        mCustomHeaders.put(headerKey, headerValue);
    }

    /**
     * Returns null when no headers were ever added or the key is absent.
     */
    public String GetCustomHeaderValue(String headerKey) {
        if (mCustomHeaders != null && mCustomHeaders.containsKey(headerKey)) {
            return mCustomHeaders.get(headerKey);
        } else {
            return null;
        }
    }

    public void RemoveCustomHeader(String headerKey) {
        if (mCustomHeaders != null && mCustomHeaders.containsKey(headerKey)) {
            mCustomHeaders.remove(headerKey);
        }
    }

    public void ClearCustomHeader() {
        if (mCustomHeaders != null) {
            mCustomHeaders.clear();
        }
    }

    public void ClearCookies() {
        // Lollipop and later clear the cookies through CookieManager and flush them to disk; older
        // versions need a CookieSyncManager round trip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            Activity activity = getCurrentActivity();
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(activity);
            cookieSyncManager.startSync();
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }
    }


    /**
     * Returns null when there are no cookies for the URL.
     */
    public String GetCookies(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(url);
    }

    /**
     * CallFromJS is passed straight to call, which posts its own UI-thread work. Page start and
     * finish reach the listener on the UI thread, and other event names are ignored.
     */
    public void onWebviewEvent(String eventName, final String message) {
        if (eventName == "CallFromJS") {
            call(message);
        } else if (eventName == "CallOnStarted") {
            if (listener != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBeginLoad(message);
                    }
                });
            }
        } else if (eventName == "CallOnLoaded") {
            if (listener != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoaded(message);
                    }
                });
            }
        }
    }

    /**
     * WebView calls this from a background thread, so the parsing and dispatch are posted to the
     * UI thread. For example, {"nativeCallBackID":"nativeCallBack_x_0","params":["a",1]}
     * dispatches ["a","1"]. Malformed JSON is logged and dropped.
     */
    @JavascriptInterface
    public void call(final String message) {
        Log.i(MgWebview.class.getName(), "call:" + message);
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (IsInitialized()) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        String _nativeCallBackID = jsonObject.getString(NATIVE_CALL_BACK_ID_NAME);
                        String[] _params = convertJSONArrayToString(jsonObject.getJSONArray(PARAMS_NAME));
                        callJsNativeCallback(_nativeCallBackID, _params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(final Object object, final String name) {
        // The check runs on the caller's thread and throws before anything is posted. The
        // interface is only added once Init has created the WebView.
        if (ANDROID_NATIVE_NAME.equals(name)) {
            throw new RuntimeException("don't support name:" + ANDROID_NATIVE_NAME);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.addJavascriptInterface(object, name);
                }
            }
        });
    }

    public void callJsNativeCallback(final String _nativeCallBackID, final String[] params) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (IsInitialized()) {
                    // An unknown ID finds no callback and is ignored.
                    IJsNativeCallBack callBack = nativeCallbackMap.get(_nativeCallBackID);
                    if (callBack != null) {
                        callBack.onCallInJs(params);
                    }
                }
            }
        });
    }

    /**
     * 生成可以带 参数执行的 js方法的字符串格式 eg  `AndroidNative.call("{'nativeCallBackID':'cb','params':['"+a+"']}");`
     */
    public static String genCodeJsNativeCallback(String _nativeCallBackID, String... params) {
        // For example, ("cb", "a") gives
        // AndroidNative.call("{'nativeCallBackID':'cb','params':['"+a+"']}"); followed by a
        // newline. Each param is a script expression joined in at run time, not a literal, and no
        // params give 'params':[]. The org.json parser used by call accepts the single quotes.
        StringBuilder s = new StringBuilder();
        s.append(ANDROID_NATIVE_NAME).append(".call(\"{")
                .append("'").append(NATIVE_CALL_BACK_ID_NAME).append("':'").append(_nativeCallBackID).append("',")
                .append("'").append(PARAMS_NAME).append("':[");
        int len = params.length;
        for (int i = 0; i < len; i++) {
            String param = params[i];
            s.append("'\"+").append(param).append("+\"'");
            if (i + 1 != len) {
                s.append(",");
            }
        }
        s.append("]}\"");
        s.append(");\n");
        return s.toString();
    }

    void UnitySendMessage(String mGameObject, String method, String message) {
    }

    /**
     * When the resolver returns no activity, the runnable is dropped without running.
     */
    void runOnUiThread(Runnable runnable) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    static Activity getCurrentActivity() {
        return currentActivityResolver.getCurrentActivity();
    }

    public void SetJsObject(String jsObjChain, String objDefine) {
        // Runs an assignment in the page; for example, ("window.cfg", "{a:1}") evaluates
        // "window.cfg={a:1}" and discards the result.
        System.out.println(jsObjChain + "=" + objDefine);
        EvaluateJS(jsObjChain + "=" + objDefine, null);
    }

    void onClick_closeBtn() {
        Close();
    }

    String[] convertJSONArrayToString(JSONArray jsonArray) throws JSONException {
        int len = jsonArray.length();
        String[] strings = new String[len];
        for (int i = 0; i < len; i++) {
            // Each element is turned into text: numbers and booleans become their literals, nested
            // objects become JSON text and JSON null becomes "null".
            strings[i] = String.valueOf(jsonArray.get(i));
        }
        return strings;
    }

    /**
     * Maps each ID from registerJsNativeCallBack to its callback; callJsNativeCallback looks it up
     * there.
     */
    HashMap<String, IJsNativeCallBack> nativeCallbackMap = new HashMap<String, IJsNativeCallBack>();

    public String registerJsNativeCallBack(IJsNativeCallBack nativeCallBack) {
        // For example, name "login" with the counter at 3 gives "nativeCallBack_login_3". A
        // duplicate ID throws before anything is stored or the counter advances.
        String _nativeCallBackID = "nativeCallBack_" + nativeCallBack.getName() + "_" + nativeCallBackID;
        if (nativeCallbackMap.containsKey(_nativeCallBackID)) {
            throw new RuntimeException("MgWebview.registerNativeCallBack.键值重复=" + _nativeCallBackID);
        }
        nativeCallbackMap.put(_nativeCallBackID, nativeCallBack);
        nativeCallBack.setID(_nativeCallBackID);
        nativeCallBackID++;
        return _nativeCallBackID;
    }

    int getInitialScale(float width, float height) {
        DisplayMetrics displayMetrics = AndroidUtil.getDisplayMetrics(getCurrentActivity());
        // Percentage of the screen width; for example, width 540 on a 1080-pixel screen gives 50.
        return (int) (100 * width / displayMetrics.widthPixels);
    }

    void startActivity(Intent intent) {
        // Uses the WebView's context, so Init must have created the WebView first.
        mWebView.getContext().startActivity(intent);
    }
}
