/*
 * Bridges page script and native code. addJavascriptInterface picks one of two bridge objects by
 * jsInterfaceType and registers it on the webview under the name external. Script calls on that
 * bridge become showLogin and showPayment calls on h5JSCallbackMgSdk. Results go back through
 * onLoginSuccess and onPaymentResult, which delegate to the same bridge. addJavascriptInterface
 * must run before those two methods, because they use the bridge it creates.
 */
package com.alrano.android.h5;

import android.webkit.JavascriptInterface;

import com.alrano.android.webview.MgWebViewProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当h5调用的时候回交给这个去处理, 理论上这个只是用来给h5调用的
 * 它根据H5调用的参数和地址, 进行内部处理, 然后用接口IH5JSCallbackMgSdk通知外部去处理.
 */
public class H5JSCallbackProcessor {
    /**
     * Bridge types: 1 selects the notify-style object, and 2 selects the OpenMgLogin/OpenMgStore
     * one.
     */
    public static int JS_INTERFACE_TYPE_UWP = 1;
    public static int JS_INTERFACE_TYPE_H5 = 2;

    IMgSdkJavascriptInterface mgSdkJavascriptInterface;
    int jsInterfaceType = -1;

    public IH5JSCallbackMgSdk h5JSCallbackMgSdk;

    MgWebViewProxy webview;

    /**
     * The default constructor picks the notify-style bridge.
     */
    public H5JSCallbackProcessor(){
        this.jsInterfaceType = JS_INTERFACE_TYPE_UWP;
    }
    public H5JSCallbackProcessor(int type){
        this.jsInterfaceType = type;
    }

    /**
     * 新增js接口
     */
    public void addJavascriptInterface(MgWebViewProxy webview){
        // Any type other than 1 or 2 leaves the bridge null, and that null is what gets
        // registered.
        if (this.jsInterfaceType == JS_INTERFACE_TYPE_H5){
            this.mgSdkJavascriptInterface = new H5AppWebviewMgSdkJavascriptInterface();
        }
        else
        if (this.jsInterfaceType == JS_INTERFACE_TYPE_UWP){
            this.mgSdkJavascriptInterface = new H5AppWebviewMgSdkUWPJavascriptInterface();
        }
        webview.addJavascriptInterface(this.mgSdkJavascriptInterface, "external");
        // Stored so the notify-style bridge can run the login callback script on this webview.
        this.webview = webview;
    }


    public void onLoginSuccess(String account, String userId, String token){
        this.mgSdkJavascriptInterface.onLoginSuccess(account, userId, token);
    }

    public void onPaymentResult(){
        this.mgSdkJavascriptInterface.onPaymentResult();
    }

    // JavascriptInterface {{
    interface IMgSdkJavascriptInterface{
        void onLoginSuccess(String account, String userId, String token);
        void onPaymentResult();
    }

    class H5AppWebviewMgSdkJavascriptInterface implements IMgSdkJavascriptInterface{
        /**
         * 登录MgSdk
         */
        @JavascriptInterface
        public void OpenMgLogin(){
            // Calls are dropped without notice while no receiver is set.
            if(h5JSCallbackMgSdk != null)
                h5JSCallbackMgSdk.showLogin();
        }
        /**
         * 打开商店购物
         */
        @JavascriptInterface
        public void OpenMgStore(String digitalGoodsKey) throws JSONException {
            // Parsing happens before the receiver check, so bad JSON or a missing goodsKey,
            // callback or comment key throws JSONException to the script even when no receiver is
            // set.
            JSONObject jsonObject = new JSONObject(digitalGoodsKey);
            String goodsKey = jsonObject.getString("goodsKey");
            String callbackId = jsonObject.getString("callback");
            String comment = jsonObject.getString("comment");
            if(h5JSCallbackMgSdk != null)
                h5JSCallbackMgSdk.showPayment(goodsKey, comment, callbackId);
        }

        /**
         * This bridge sends no results back to the page, since both callbacks are empty.
         */
        @Override
        public void onLoginSuccess(String account, String userId, String token) {
        }
        @Override
        public void onPaymentResult() {

        }
    }

    /**
     * 这个是模仿uwp平台的实现的
     * 玩家点登录的时候它会调用notify
     * 而不是想h5那里那样定义了外部接口(external.OpenMgStore)
     */
    class H5AppWebviewMgSdkUWPJavascriptInterface implements IMgSdkJavascriptInterface{
        @Override
        @JavascriptInterface
        public String toString() {
            return "H5AppWebviewMgSdkUWPJavascriptInterface";
        }

        @JavascriptInterface
        public void notify(String str) throws JSONException {
            if(h5JSCallbackMgSdk != null){
                // Only the exact strings login and advertisement act as commands. advertisement
                // does nothing, and any other text must be a JSON purchase.
                if ("login".equals(str)){
                    h5JSCallbackMgSdk.showLogin();
                }
                else
                if ("advertisement".equals(str)){

                }
                else{
                    // E.g. {"DigitalGoodsKey":"g1","CallbackId":"c7","Comment":"x"} leads to
                    // showPayment("g1","x","c7"), and a missing key throws JSONException.
                    JSONObject jsonObject = new JSONObject(str);
                    String goodsKey = jsonObject.getString("DigitalGoodsKey");
                    String callbackId = jsonObject.getString("CallbackId");
                    String comment = jsonObject.getString("Comment");
                    h5JSCallbackMgSdk.showPayment(goodsKey, comment, callbackId);
                }
            }
        }

        @Override
        public void onLoginSuccess(String account, String userId, String token){
            StringBuilder sb = new StringBuilder();
            // Builds MG_CallBack("player1","42","tok"); each value is JSON-quoted, and a null
            // becomes the string "null".
            String MG_CallBack = sb.append("MG_CallBack").append("(")
                    .append(JSONObject.quote(String.valueOf(account))).append(",")
                    .append(JSONObject.quote(String.valueOf(userId))).append(",")
                    .append(JSONObject.quote(String.valueOf(token)))
                    .append(")")
                    .toString();

            // Runs on the stored webview, so addJavascriptInterface must have set it first.
            webview.executeJS(MG_CallBack, null);
        }
        @Override
        public void onPaymentResult() {

        }
    }

    // }}
}
