/*
 * Singleton that connects an H5 page to the MgSdk. init builds a webview proxy and a JS callback
 * processor, then configures and starts the SDK singleton and subscribes to its init and login
 * events. Page script reaches showLogin and showPayment here through the processor. SDK login
 * success flows back into the page through that same processor. A login requested before the SDK
 * is inited is held in a flag and replayed from the init-result listener.
 */
package com.alrano.android.h5;

import android.app.Activity;

import com.alrano.android.assi.DefaultCurrentActivityResolver;
import com.alrano.android.assi.ICurrentActivityResolver;
import com.alrano.android.mgsdk.MgAndroidSdkProcessor;
import com.alrano.android.mgsdk.MgSdkConfig;
import com.alrano.event.EventHandler;

public class H5AppManager implements IH5JSCallbackMgSdk{
    /**
     * Created lazily by initInstance on the first getInstance call.
     */
    static H5AppManager _instance ;
    H5AppWebviewProxy h5AppWebview ;
    H5JSCallbackProcessor h5JSCallbackProcessor ;
    /**
     * Set by showLogin while the SDK is not inited, and cleared by the init-result listener after
     * it replays the login.
     */
    boolean needShowLoginOnMgSdkInited = false;


    static void initInstance(){
        if (_instance == null){
            _instance = new H5AppManager();
        }
    }

    /**
     * 初始化组件
     */
    public void init(ICurrentActivityResolver currentActivityResolver, MgSdkConfig mgSdkConfig){
        // 如果之前初始化过组件, 先销毁再重新初始化.
        if (this.h5AppWebview != null){
           // Tears down the old webview and the SDK processor before both are rebuilt below.
           this.destroy();
        }
        // The processor must exist before initMgSdk subscribes the login listener that forwards to
        // it.
        initWebview(currentActivityResolver);
        initMgSdk(currentActivityResolver, mgSdkConfig);
    }

    public void init(Activity activity, MgSdkConfig mgSdkConfig){
        // The activity goes into a static field, so every user of the shared default resolver sees
        // it.
        DefaultCurrentActivityResolver.currentActivity = activity;
        this.init(DefaultCurrentActivityResolver.instance, mgSdkConfig);
    }

    /**
     * 打开目标url
     */
    public void load(String url){
        // h5AppWebview is null before init and after destroy, so a call at those times throws
        // NullPointerException.
        this.h5AppWebview.load(url);
    }

    public void destroy(){
        // The null check makes repeated calls do nothing, and the SDK is destroyed only if a
        // webview existed.
        if (h5AppWebview != null){
            h5AppWebview.dispose();
            h5AppWebview = null;
            MgAndroidSdkProcessor.getInstance().destroy();
        }
    }

    public H5AppWebviewProxy getH5AppWebview(){
        return this.h5AppWebview;
    }

    public static H5AppManager getInstance(){
        initInstance();
        return H5AppManager._instance;
    }

    void initWebview(ICurrentActivityResolver currentActivityResolver){
        this.h5AppWebview = new H5AppWebviewProxy(currentActivityResolver);
        this.h5JSCallbackProcessor = new H5JSCallbackProcessor();
        this.h5JSCallbackProcessor.addJavascriptInterface(this.h5AppWebview);

        // 设置H5JS回调处理.
        this.h5JSCallbackProcessor.h5JSCallbackMgSdk = this;
    }

    void initMgSdk(ICurrentActivityResolver currentActivityResolver, MgSdkConfig mgSdkConfig){
        MgAndroidSdkProcessor.getInstance().configSDK(mgSdkConfig);
        MgAndroidSdkProcessor.getInstance().init(currentActivityResolver);
        MgAndroidSdkProcessor.getInstance().initSDK();

        // Each init call adds another pair of listeners on the shared SDK processor.
        MgAndroidSdkProcessor.getInstance().EVENT_INIT_SDK_RESULT.add(new ON_MGSDK_EVENT_INIT_SDK_RESULT());
        MgAndroidSdkProcessor.getInstance().EVENT_LOGIN_SUCCESS.add(new ON_MGSDK_EVENT_LOGIN_SUCCESS());
    }

    class ON_MGSDK_EVENT_LOGIN_SUCCESS implements EventHandler.Action{
        @Override
        public void execute(Object sender, Object args) {
            String account = MgAndroidSdkProcessor.getInstance().getUserLoginId();
            String userId = MgAndroidSdkProcessor.getInstance().getUserID();
            String token = MgAndroidSdkProcessor.getInstance().getToken();
            h5JSCallbackProcessor.onLoginSuccess(account, userId, token);
        }
    }
    class ON_MGSDK_EVENT_INIT_SDK_RESULT implements EventHandler.Action{
        @Override
        public void execute(Object sender, Object args) {
            // Replays a login that showLogin deferred, once the SDK is inited; the flag is cleared
            // so the replay runs once.
            if (needShowLoginOnMgSdkInited && MgAndroidSdkProcessor.getInstance().getIsInited()){
                MgAndroidSdkProcessor.getInstance().showLogin();
                needShowLoginOnMgSdkInited = false;
            }
        }
    }

    /**
     * h5会调用 IH5JSCallbackMgSdk 方法
     */
    @Override
    public void showLogin() {
        // Repeated calls made before init still lead to only one deferred login.
        if (MgAndroidSdkProcessor.getInstance().getIsInited()){
            MgAndroidSdkProcessor.getInstance().showLogin();
        }
        else {
            needShowLoginOnMgSdkInited = true;
        }
    }

    @Override
    public void showPayment(String goodskey, String comment, String callbackID) {
        MgAndroidSdkProcessor.getInstance().showPayment(goodskey, comment, callbackID);
    }
}
