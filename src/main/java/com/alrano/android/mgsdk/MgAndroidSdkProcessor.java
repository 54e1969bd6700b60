/*
 * Drives a web-based login and payment flow for a game, kept in one shared singleton. The host
 * first supplies an activity resolver through init and a config through configSDK or initSDK.
 * initSDK then fetches an init URL, and OnInitSDKResult stores the token and the login URL.
 * showLogin and showPayment load pages into one lazily created web view. Page script reports back
 * through MgExchange, which the "external" JavaScript object reaches. MgExchange and the web-view
 * listeners update the shared session fields and raise the three public events. clearState resets
 * only those session fields; destroy also drops the view, the listeners, the config and the
 * resolver.
 */
package com.alrano.android.mgsdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alrano.android.assi.ICurrentActivityResolver;
import com.alrano.android.webview.MgWebViewProxy;
import com.alrano.android.webview.MgWebview;
import com.alrano.event.EventHandler;
import com.alrano.net.URLLoader;
import com.alrano.util.android.AndroidUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MgAndroidSdkProcessor {
	static MgAndroidSdkProcessor instance = new MgAndroidSdkProcessor();
	ICurrentActivityResolver currentActivityResolver;
	JavascriptInterface_WindowExternal javascriptInterface_WindowExternal;

	public MgSdkConfig mgSdkConfig;
	public static MgAndroidSdkProcessor getInstance(){
		return instance;
	}
	/**
	 * Upper bounds for the view size; they are also sent in the init URL, and calculateViewWH
	 * shrinks them to the screen.
	 */
	public int webViewWidth=1024;
	public int webViewHeight=896;
	public String apiBaseUrl="https://api.alrano.net";

	/**
	 * Subscribers receive a comma-led string such as "success,<body>" or "fail,<body>". destroy
	 * clears all three lists, so listeners must be added again after it.
	 */
	public EventHandler EVENT_INIT_SDK_RESULT=new EventHandler<>();
	public EventHandler EVENT_LOGIN_SUCCESS=new EventHandler<>();
	public EventHandler EVENT_PAYMENT_RESULT=new EventHandler<>();
	MgWebViewProxy webView;
	Boolean _isInited;
	Boolean _isIniting;
	Boolean _isLoginSuccess;
	String _token="";
	URLLoader urlLoader;
	String webViewState="";
	Boolean isSendPaymentResult;
	String _userID="";
	String _userName="";
	String _userLoginId="";
	String _initSDKURL="";
	String _loginURL="";
	String _paymentURL="";
	private EventHandler.Action onInitSDKResult=new OnInitSDKResult();
	private EventHandler.Action onLoginPageLoaded=new OnLoginPageLoaded();
	private EventHandler.Action onPaymentPageLoaded=new OnPaymentPageLoaded();
	private EventHandler.Action onWebViewPageBeginParse=new OnWebViewPageBeginParse();
	private EventHandler.Action onWebViewPageLoaded=new OnWebViewPageLoaded();
	private EventHandler.Action onWebViewClosed=new OnWebViewClosed();
	public final static String WEBVIW_STATE_LOGIN="WEBVIW_STATE_LOGIN";
	public final static String WEBVIW_STATE_PAYMENT="WEBVIW_STATE_PAYMENT";
	public MgAndroidSdkProcessor(){
		clearState();
	}
	/**
	 * Re-initialising with a resolver already set runs destroy first, which also removes every
	 * event listener added before this call.
	 */
	public void init(ICurrentActivityResolver activityResolver){
		if(this.currentActivityResolver!=null){
			destroy();
		}
		this.currentActivityResolver=activityResolver;
	}
	public void init(Activity activity){
		init(new DefaultCurrentActivityResolver(activity));
	}
	public void destroy(){
		Log.i("MgAndroidSdkProcessor","destroy: MgAndroidSdkProcessor dispose");
		if(webView!=null){
			try{
				webView.dispose();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			webView=null;
		}
		EVENT_INIT_SDK_RESULT.clear();
		EVENT_LOGIN_SUCCESS.clear();
		EVENT_PAYMENT_RESULT.clear();
		mgSdkConfig=null;
		javascriptInterface_WindowExternal=null;
		currentActivityResolver=null;
		clearState();
	}

	class DefaultCurrentActivityResolver implements ICurrentActivityResolver{
		Activity activity;
		public DefaultCurrentActivityResolver(Activity activity){
			this.activity=activity;
		}
		public Activity getCurrentActivity(){
			return this.activity;
		}
	}
	public void configSDK(MgSdkConfig mgSdkConfig){
		clearState();
		this.mgSdkConfig=mgSdkConfig;
	}
	public void initSDK(MgSdkConfig mgSdkConfig){
		// A repeat call is ignored while a request is in flight or after success; only destroy or
		// configSDK (via clearState) lets it run again.
		if (_isIniting || _isInited) {
			return;
		}
		configSDK(mgSdkConfig);
		_initSDKURL=createInitSDKURL(mgSdkConfig.AppKey,webViewWidth,webViewHeight);
		urlLoader=new URLLoader();
		urlLoader.EVENT_COMPLETE.add(onInitSDKResult);
		_isIniting=true;
		urlLoader.load(_initSDKURL);
	}
	//此方法内部会调用initSDK(MgSdkConfig)
	public void initSDK() {
		if(mgSdkConfig==null || mgSdkConfig.AppKey==null || mgSdkConfig.AppKey.isEmpty()){
			throw new RuntimeException("please config MgSdk");
		}
		initSDK(mgSdkConfig);
	}
	public void initSDK(String appkey) {
		MgSdkConfig sdkcfg=new MgSdkConfig();
		sdkcfg.AppKey=appkey;
		initSDK(sdkcfg);
	}
	public void showLogin() {
		if (!_isInited) {
			throw new RuntimeException("MGH5WebSDKProcess is not inited");
		}
		// The view is created here on first use, so showPayment depends on showLogin having run.
		_isLoginSuccess=false;
		initWebView();
		webView.setCloseButtonVisibility(false);
		webView.EVENT_URL_LOADED.add(onLoginPageLoaded);
		webView.load(_loginURL);
	}
	/**
	 * Reuses the view built by showLogin. _isLoginSuccess only becomes true through page script in
	 * that view, so the view exists once the check passes.
	 */
	public void showPayment(String goodskey,String comment,String callbackId){
		if (!_isInited) {
			throw new RuntimeException("MGHtmlSDKProcessor is not inited");
		}
		if (!_isLoginSuccess) {
			throw new RuntimeException("User is not logined");
		}
		isSendPaymentResult=false;
		webView.setCloseButtonVisibility(true);
		webView.EVENT_URL_LOADED.add(onPaymentPageLoaded);
		// Maps the game's key to the configured product key, or keeps it unchanged when no mapping
		// exists.
		String configedGoodsKey=mgSdkConfig.getProductKeyOrOriginalKey(goodskey);
		_paymentURL = createPaymentURL(_token, configedGoodsKey, callbackId, comment, 2);
		webView.load(_paymentURL);
	}
	public void showPayment(String goodskey,String comment) {
		showPayment(goodskey, comment, mgSdkConfig.CallbackId);
	}
	public void testPayresult(){
		initWebView();
		webView.load("http://localhost:8080/html/MGPayresultRedirect.html");
		webView.open();
	}
	public Boolean getisIniting(){
		return _isIniting;
	}
	public Boolean getIsInited() {
		return _isInited;
	}
	public String getInitSDKURL() {
		return _initSDKURL;
	}
	public String getLoginURL() {
		return _loginURL;
	}
	public String getToken() {
		return _token;
	}
	public String getUserID(){
		return _userID;
	}
	public String getUserName(){
		return _userName;
	}
	public String getUserLoginId(){
		return _userLoginId;
	}
	public String getAppkey() {
		return mgSdkConfig.AppKey;
	}
	public Boolean getIsLoginSuccess() {
		return _isLoginSuccess;
	}
	public void showWebview(){
		webView.open();
	}
	public void loadUrl(String url){
		webView.load(url);
	}
	public String MgExchange(String method,String param){
		this.trace("MgExchange："+method+","+param);
		if (method.equals("loginStatus")) {
			// Expects "result,userID,userName,loginId". For example, "success,42,Ann,ann1" stores
			// the three user fields, closes the view and passes the whole string to
			// EVENT_LOGIN_SUCCESS. With fewer than four fields the indexing throws partway
			// through, leaving some user fields updated.
			String[] array = param.split(",");
			String loginResult = array[0];
			_userID = array[1];
			_userName = array[2];
			_userLoginId = array[3];
			if (loginResult.equals("success")) {
				this.trace("login success");
				webView.close();
				_isLoginSuccess = true;
				EVENT_LOGIN_SUCCESS.execute(this, param);
			}
			else{
				this.trace("login fail");
			}
			
		}
		else if (method.equals("closeWindow")){
			this.trace("close login window");
		}
		else if (method.equals("maxStore")){
			this.trace("maxStore");
			return "success";
		}
		else if (method.equals("paymentResult")) {
			String[] array = param.split(",");
			if (array[0].equals("success")){
				this.trace("pay success");
			}
			else{
				this.trace("pay fail");
			}
			

			// Compared by reference; it matches because webViewState is only ever assigned these
			// constants or "". The flag ensures at most one result event per payment, whichever of
			// page script, page load or window close reports first.
			if (webViewState == WEBVIW_STATE_PAYMENT) {
				if (!isSendPaymentResult) {
					isSendPaymentResult = true;
					EVENT_PAYMENT_RESULT.execute(this, param);
				}
			}
		}
		else if(method.equals("openMsPay")){
			webView.html_window_alert("微软支付请实现：\n");
		}
		else{
			trace("其他："+method+","+param);
		}
		return "";
	}
	void onMSPaySuccess(String resultMSPay){
		this.trace("微软支付成功并返回结果："+resultMSPay);
		
		EVENT_PAYMENT_RESULT.execute(this, "success");
		
	}
	void onMSPayFailed(String message){
		this.trace("微软支付失败："+message);
	}

	
	/**
	 * Resets session data only; the view, listeners, config and resolver are left untouched. The
	 * constructor, configSDK and destroy all call this.
	 */
	void clearState(){
		this.webViewState = "";
		this.urlLoader =null;
		this._isInited = false;
		this._isIniting=false;
		this._isLoginSuccess = false;
		this._token = "";
		this._userID = "";
		this._userName = "";
		this._userLoginId = "";

		this._initSDKURL = "";
		this._loginURL = "";
		this._paymentURL = "";

		this.isSendPaymentResult = false;
	}
	void registerJavascriptInterface(){
		// The guard registers the object once per view lifetime; destroy nulls it, so a new view
		// gets the interface again. Page script reaches it as window.external.MgExchange.
		if(javascriptInterface_WindowExternal==null){
			javascriptInterface_WindowExternal=new JavascriptInterface_WindowExternal();
			webView.addJavascriptInterface(javascriptInterface_WindowExternal, "external");
		}
	}
	class JavascriptInterface_WindowExternal{
		@JavascriptInterface
		public String MgExchange(String methodName, String param) {
			return MgAndroidSdkProcessor.this.MgExchange(methodName, param);
		}
		@JavascriptInterface
		public String toString() {
			return "MiracleGamesWin32.UI.FrmUI";
		}
	}

	class MGExchangeNativeCallBack implements MgWebview.IJsNativeCallBack {

		protected String id;
		@Override
		public void onCallInJs(String... params) {
			// Requires at least two arguments, method name then parameter; MgExchange's return
			// value is discarded here.
			String methodName=params[0];
			String param=params[1];
			MgAndroidSdkProcessor.this.MgExchange(methodName, param);

		}

		@Override
		public void setID(String id) {
			this.id=id;
		}

		@Override
		public String getID() {
			return this.id;
		}
		@Override
		public String getName() {
			return "MgExchange";
		}
	}

	//设置初始化数据
	void parseInitSDKResult(String data) throws JSONException{
		// A missing "token", "code" or "check_flag" throws JSONException before _isInited can be
		// set, so initialisation counts as failed. Only code 0 counts as success.
		JSONObject json=new JSONObject(data);
		_token=json.getString("token");
		int code=json.getInt("code");
		json.getInt("check_flag");
		if(code==0){
			_isInited=true;
		}
	}
	void initWebView(){
		if(webView==null){
			// The view is built once and kept until destroy. These three listeners stay attached
			// for its whole life, unlike the one-shot page listeners added by showLogin and
			// showPayment.
			int[] wh=calculateViewWH();
			webView=new MgWebViewProxy(wh[0],wh[1]);
			webView.setCurrentActivityResolver(currentActivityResolver);
			webView.horizontalCenter=0;
			webView.verticalCenter=0;

			webView.EVENT_URL_BEGIN_LOAD.add(onWebViewPageBeginParse);
			webView.EVENT_URL_LOADED.add(onWebViewPageLoaded);
			webView.EVENT_WINDOW_CLOSED.add(onWebViewClosed);
			registerJavascriptInterface();
		}
	}
	class OnWebViewPageBeginParse implements EventHandler.Action{
		@Override
		public void execute(Object sender, Object evtArgs) {
		}
	}
	class OnWebViewPageLoaded implements EventHandler.Action{
		@Override
		public void execute(Object sender, Object evtArgs) {
			MgAndroidSdkProcessor.this.trace("onWebViewPageLoaded:"+evtArgs);
			if(webViewState==WEBVIW_STATE_LOGIN){
				
			}
			else if(webViewState==WEBVIW_STATE_PAYMENT){
				if(!isSendPaymentResult){
					// When a payment page finishes loading and no result has arrived yet, this
					// runs the page's sendPaymentResult function if the page defines one.
					webView.executeJS("if(typeof(sendPaymentResult) != 'undefined'){sendPaymentResult();}", null);
				}
			}
		}
	}
	class OnWebViewClosed implements EventHandler.Action{
		@Override
		public void execute(Object sender, Object evtArgs) {
			// Closing the payment window before any result reports failure to subscribers. The
			// state is then cleared, so later paymentResult calls from script raise no event.
			if(webViewState==WEBVIW_STATE_PAYMENT){//发送支付结果
				if(!isSendPaymentResult){
					EVENT_PAYMENT_RESULT.execute(this, "fail,玩家还未完成支付，选择关闭支付窗口");
				}
			}
			webViewState="";
		}
		
	}
	String createInitSDKURL(String appKey,int viewWidth,int viewHeight) {
		return apiBaseUrl + "/h5init?key=" + appKey + "&deviceid=" + getDeviceId()
				+ "&osname=" + getOSName() + "&osversion=10.0.0.0&appplatformversion=10.0&viewwidth=" + viewWidth
				+ "&viewheight=" + viewHeight + "&packagename=&sdkversion=1.0&language=" + getLanguage();
	}
	String createLoginURL(String token) {
		return apiBaseUrl + "/web/indexh4/" + token;
	}
	String createPaymentURL(String token,String goodskey,String callback,String comment,int isOnlyMSPay) {
		if (callback==null) {
			callback = "";
		}
		// The path uses the stored _token field; query values are URI-encoded, and a null callback
		// becomes an empty string.
		return apiBaseUrl + "/web/paymentListh4/" + this._token + "?goodskey=" + Uri.encode(goodskey)
				+ "&callback="+Uri.encode(callback)+"&comment=" + Uri.encode(comment) + "&isonlymspay=" + isOnlyMSPay;
	}
	void trace(String msg){
		Log.i("MgAndroidSdkProcessor", "trace: "+msg);
	}
	class OnInitSDKResult implements EventHandler.Action{

		@Override
		public void execute(Object sender, Object evtArgs) {
			String data=(String)evtArgs;
			try{
				// Detaches itself first, so a reused loader would not report twice; _isIniting is
				// cleared before parsing, so a parse failure still allows another initSDK call.
				urlLoader.EVENT_COMPLETE.remove(this);
				_isIniting=false;
				parseInitSDKResult(data);
				// Skipped when parsing throws, so _loginURL stays "" after a malformed response.
				_loginURL = createLoginURL(_token);

			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			if(_isInited){
				EVENT_INIT_SDK_RESULT.execute(this, "success,"+data);
				trace("init sdk success");
			}
			else{
				EVENT_INIT_SDK_RESULT.execute(this, "fail,"+data);
			}
		}
		
	}
	
	class OnLoginPageLoaded implements EventHandler.Action{
		@Override
		public void execute(Object sender, Object evtArgs) {
			// One-shot: only the first page loaded after showLogin sets the state and opens the
			// window, and later navigations do not reopen it.
			webView.EVENT_URL_LOADED.remove(this);
			webViewState = WEBVIW_STATE_LOGIN;
			webView.open();
			MgAndroidSdkProcessor.this.trace("login page show");
		}
		
	}
	class OnPaymentPageLoaded implements EventHandler.Action{
		@Override
		public void execute(Object sender, Object evtArgs) {
			webView.EVENT_URL_LOADED.remove(this);
			webViewState = WEBVIW_STATE_PAYMENT;
			webView.open();
			MgAndroidSdkProcessor.this.trace("payment page show");
		}
		
	}

	String getDeviceId() {
		// Falls back to this default only if reading Build.SERIAL throws.
		String deviceId="abcdefg";
		try{
			deviceId=Build.SERIAL;
		}
		catch(Exception ex){}
	    return deviceId;
	}

	String getOSName() {
		return (String) System.getProperties().get("sun.desktop");
	}

	String getLanguage() {
		return (String) System.getProperties().get("user.language");
	}
	int[] calculateViewWH(){
		// Clamps the default size to the screen; for example, a 720x1280 display gives 720x896.
		int[] wh=new int[]{webViewWidth,webViewHeight};
		DisplayMetrics dm=AndroidUtil.getDisplayMetrics(currentActivityResolver.getCurrentActivity());
		if(dm.widthPixels<webViewWidth){
			wh[0]=dm.widthPixels;
		}
		if(dm.heightPixels<webViewHeight){
			wh[1]=dm.heightPixels;
		}
		return wh;
	}
	
}
