/*
 * Builds signed requests to a backend and starts logins. Each request method takes the current
 * time and joins identifying values with it. It turns that string into a sign with
 * CommonUtil.getMd5Str or CommonUtils.getMd5EncryptionStr, and wraps the values in a data object
 * inside a RequestModel with a fixed URL. DoRequestUtils.doRequest then sends it together with a
 * callback. The login methods take a user type, either stored or given, set it on a new
 * LoginCallBack and pass both to UserInteractive.loginAction.
 */
package com.sylavik.sdk.business;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.game37.sdk.business.UserInteractive;
import com.game37.sdk.platform.AtlasGameSDK;
import com.game37.sdk.utils.LogUtils;
import com.sylavik.sdk.data.HttpRequestEntity;
import com.sylavik.sdk.data.RequestModel;
import com.sylavik.sdk.data.StatisticsData;
import com.sylavik.sdk.data.ThirdPaymentData;
import com.sylavik.sdk.data.UserInformation;
import com.sylavik.sdk.data.UserType;
import com.sylavik.sdk.utils.ApplicationPrefUtils;
import com.sylavik.sdk.utils.CommonUtil;
import com.sylavik.sdk.utils.CommonUtils;
import com.sylavik.sdk.utils.DoRequestUtils;
import com.sylavik.sdk.utils.NetUtil;
import com.sylavik.sdk.utils.SharedPreferencesHelper;

import org.json.JSONObject;

public class BussinessCallsUtils {
	/**
	 * 提交当前用户选择的服务器
	 */
	public static void doSendSelectSever(Activity activity, String serverCode) {
		// 储存选择的服务器号
		SharedPreferencesHelper.getInstance().setServerCode(activity,
				serverCode);
		// The server code is saved through both SharedPreferencesHelper and ApplicationPrefUtils
		// before the request is sent, so both stores hold it whatever the request's outcome.
		ApplicationPrefUtils.setServerCode(activity, serverCode);
		String time = CommonUtil.getTime();
		String login_account = UserInformation.getInstance().getLOGIN_ACCOUNT();
		// String.valueOf turns a null account into the text "null" instead of throwing. The sign
		// input is the account, then the server code, then the time, with no separators.
		String unmd5Sign = new StringBuilder(String.valueOf(login_account)).append(serverCode)
				.append(time).toString();
		String sign = CommonUtil.getMd5Str(unmd5Sign);

		StatisticsData mStatisticsData = new StatisticsData(login_account,
				serverCode, time, sign);
		EnterServerCallback callback = new EnterServerCallback(activity);
		Log.d("doSendSelectSever", "   mStatisticsData:" + mStatisticsData);
		RequestModel requestModel = new RequestModel("https://passport.example/add_server",
				activity, mStatisticsData);
		DoRequestUtils.doRequest(activity, callback, requestModel);
	}

	/**
	 * 查询第三方支付状态
	 */
	public static void doGetThirdPaymentStatus(Context mContext,
			String roleLevel, ThirdPaymentCallBack callback) {
		String _Time = CommonUtil.getTime();
		String _UserId = UserInformation.getInstance().getUserId();
		String _GameCode = UserInformation.getInstance().getGameCode();
		// The sign input order is game code, user id, then time; the role level is sent in the
		// request but is not part of the sign.
		String _Sign = new StringBuilder(String.valueOf(_GameCode)).append(_UserId).append(_Time).toString();
		String _EncryptionSign = CommonUtil.getMd5Str(_Sign);
		ThirdPaymentData pushData = new ThirdPaymentData(_UserId, roleLevel, _EncryptionSign, _Time);
		RequestModel requestModel = new RequestModel("https://store.example/en/isMobileOpen", mContext, pushData);
		DoRequestUtils.doRequest(mContext, callback, requestModel);
	}

	/**
	 * 按上次登录的用户类型自动登录
	 * @param activity
	 * @param dataCallback
	 */
	public static void doAutoLoginAction(Activity activity, NetUtil.DataCallback<JSONObject> dataCallback) {
		// Only ANYNOMOUS_TYPE and FACEBOOK_TYPE start a login; any other stored type leaves this
		// method without effect.
		UserType lastLoginStatus = SharedPreferencesHelper.getInstance().getUserType(activity);
		LogUtils.LOGD("BussinessCallsUtils", "current user type:"+ lastLoginStatus+"(default:anymouns_type)");
		if (lastLoginStatus == UserType.ANYNOMOUS_TYPE) {
			//自动匿名登录
			LoginCallBack mLoginCallBack = new LoginCallBack(activity, null);
			mLoginCallBack.setLoginType(UserType.ANYNOMOUS_TYPE);
			UserInteractive interactive = new UserInteractive(activity
					);
			interactive.loginAction(null, UserType.ANYNOMOUS_TYPE, mLoginCallBack);
		} else if (lastLoginStatus == UserType.FACEBOOK_TYPE) {
			LoginCallBack mLoginCallBack = new LoginCallBack(activity, null);
			mLoginCallBack.setLoginType(UserType.FACEBOOK_TYPE);
			UserInteractive interactive = new UserInteractive(activity
					);
			interactive.loginAction(null, UserType.FACEBOOK_TYPE, mLoginCallBack);
		}
	}

	/**
	 * 
	 * @param activity
	 * @param userType
	 * @param param
	 * @param dataCallback
	 */
	public static void doAutoLoginAction(Activity activity, UserType userType, Bundle param , NetUtil.DataCallback<JSONObject> dataCallback){
		// Unlike the stored-type overload, this one logs in with whatever type it is given and
		// forwards param to both the callback and loginAction.
		LoginCallBack mLoginCallBack = new LoginCallBack(activity, param);
		UserInteractive interactive = new UserInteractive(activity);
		mLoginCallBack.setLoginType(userType);
		interactive.loginAction(param, userType, mLoginCallBack);
	}
	
	/**
	 * 获取游戏最新版本更新状态
	 * @param  mContext context
	 * @param dataCallBack 返回参数
	 */
	public static void getGameVersionUpdateStatus(Context mContext, NetUtil.DataCallback<JSONObject> dataCallBack){
		String timeStamp = CommonUtils.getSystemTimeMillis();
		String productId = AtlasGameSDK.reflectSDKConfigValue("PRODUCTID");
		// The secret key only goes into the sign and is never put into the bundle, so the server
		// must hold it to check the sign.
		String secretKey = AtlasGameSDK.reflectSDKConfigValue("SECRETKEY");
		String packageName = AtlasGameSDK.PACKAGENAME;
		String packageVersion = CommonUtils.getVersionCode(mContext);
		String platform = "android";
	
		// The sign input order is package name, the literal "android", product id, timestamp,
		// package version, then secret key, with no separators.
		String unMd5Sign = new StringBuilder(String.valueOf(packageName)).append(platform).append(productId).append(timeStamp).append(packageVersion).append(secretKey).toString();
		String sign = CommonUtils.getMd5EncryptionStr(unMd5Sign);

		Bundle bundle = new Bundle();
		// The bundle sends the product id under the key gameId; the platform is hashed into the
		// sign but is not sent as a field.
		bundle.putString("timeStamp", timeStamp);
		bundle.putString("gameId", productId);
		bundle.putString("packageName", packageName);
		bundle.putString("packageVersion", packageVersion);
		bundle.putString("sign", sign);

		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(bundle);

		RequestModel requestModel = new RequestModel("https://passport2.example/check_version", mContext, httpRequestEntity);
		DoRequestUtils.doRequest(mContext, dataCallBack, requestModel);

	}
}
