/*
 * Webview proxy for the H5 app. It stores its activity resolver, sizes itself to the full display,
 * and registers a URL-loaded listener whose body is empty.
 */
package com.alrano.android.h5;

import android.util.DisplayMetrics;

import com.alrano.android.assi.ICurrentActivityResolver;
import com.alrano.android.webview.MgWebViewProxy;
import com.alrano.event.EventHandler;

public class H5AppWebviewProxy extends MgWebViewProxy {
    public H5AppWebviewProxy(ICurrentActivityResolver currentActivityResolver) {
        super();
        setCurrentActivityResolver(currentActivityResolver);

        // 获取屏幕宽高.
        DisplayMetrics displayMetrics = this.getDisplayMetrics();
        // Sizes are in pixels, e.g. a 1080x1920 display gives a width of 1080 and a height of
        // 1920.
        webViewWidth = displayMetrics.widthPixels;
        webViewHeight = displayMetrics.heightPixels;

        this.EVENT_URL_LOADED.add(new ON_EVENT_URL_LOADED());
    }

    class ON_EVENT_URL_LOADED implements EventHandler.Action{
        @Override
        public void execute(Object sender, Object args) {
        }
    }

}
