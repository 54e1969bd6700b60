/*
 * Connects a Unity host to the shared processor. fromUnity turns Unity message IDs into processor
 * calls (init, login, payment). The constructor subscribes to the processor's three events and
 * forwards each result to Unity through callUnity under a matching message ID. Because the
 * constructor calls init before adding its listeners, the destroy that init may run does not
 * remove them.
 */
package com.alrano.android.mgsdk;

import android.util.Log;

import com.alrano.android.assi.Unity2Android;
import com.alrano.event.EventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class MgH5WebSdkUnity2Android {
	final String MESSAGE_INIT="MESSAGE_INIT";
	final String MESSAGE_LOGIN="MESSAGE_LOGIN";
	final String MESSAGE_PAYMENT="MESSAGE_PAYMENT";
	final String MESSAGE_INIT_SDK_RESULT="MESSAGE_INIT_SDK_RESULT";
	final String MESSAGE_LOGIN_SUCCESS="MESSAGE_LOGIN_SUCCESS";
	final String MESSAGE_PAYMENT_RESULT="MESSAGE_PAYMENT_RESULT";

	Unity2Android unity2Android=new Unity2Android();
	public MgH5WebSdkUnity2Android(){
		MgAndroidSdkProcessor.getInstance().init(unity2Android);
		MgAndroidSdkProcessor.getInstance().EVENT_INIT_SDK_RESULT.add(new OnEVENT_SDK_INITED());
		MgAndroidSdkProcessor.getInstance().EVENT_LOGIN_SUCCESS.add(new OnEVENT_LOGIN_SUCCESS());
		MgAndroidSdkProcessor.getInstance().EVENT_PAYMENT_RESULT.add(new OnEVENT_PAYMENT_RESULT());
	}
	public void callUnity(String messageID,String message){
		Log.i("MgH5WebSdkUnity2Android", "callUnity:messageID="+messageID+",message="+message);
		unity2Android.callUnity(messageID, message);
	}
	public void fromUnity(String messageID,String message){
		if(messageID.equals(MESSAGE_INIT)){
			// An absent message or one that MgSdkConfig.fromJson rejects keeps the existing
			// config; initSDK then throws if no app key was ever configured.
			if(message!=null && !message.isEmpty()){
				MgSdkConfig sdkConfig=MgSdkConfig.fromJson(message);
				if(sdkConfig!=null){
					MgAndroidSdkProcessor.getInstance().configSDK(sdkConfig);
				}
			}
			MgAndroidSdkProcessor.getInstance().initSDK();
		}
		else if(messageID.equals(MESSAGE_LOGIN)){
			MgAndroidSdkProcessor.getInstance().showLogin();
		}
		else if(messageID.equals(MESSAGE_PAYMENT)){
			try {
				// A missing "goodsKey" or "comment" field is reported to Unity as a failed
				// payment. The runtime exceptions that showPayment throws when the SDK is not
				// inited or the user is not logged in are not caught here.
				JSONObject jsonObj=new JSONObject(message);
				String goodsKey=jsonObj.getString("goodsKey");
				String comment=jsonObj.getString("comment");
				MgAndroidSdkProcessor.getInstance().showPayment(goodsKey, comment);
			} catch (JSONException e) {
				e.printStackTrace();
				callUnity(MESSAGE_PAYMENT_RESULT, "fail,"+e.getMessage());
			}
		}
		else{
			Log.i("MgH5WebSdkUnity2Android", "fromUnity:messageID="+messageID+",message="+message);
		}
	}
	void parseMessage(String message,String[] returnResult){
		// Splits at the first comma only. For example, "success,a,b" gives "success" and "a,b".
		// With no comma, index is -1, so the first part is "" (end before begin) and the second is
		// the whole message.
		int index=message.indexOf(",");
		returnResult[0]=substring(message, 0, index);
		returnResult[1]=substring(message, index+1, message.length());
	}
	/**
	 * Clamps the range instead of throwing: a negative begin becomes 0, an end past the length
	 * becomes the length, and an end before the begin or an empty string yields "".
	 */
	String substring(String s,int beginIndex,int endIndex){
		int slen=s.length();
		if(s==null || slen==0){
			return "";
		}
		if(endIndex<beginIndex){
			return "";
		}
		if(beginIndex<0){
			beginIndex=0;
		}
		if(endIndex>slen){
			endIndex=slen;
		}
		return s.substring(beginIndex, endIndex);
	}
	class OnEVENT_SDK_INITED implements EventHandler.Action{
		@Override
		public void execute(Object sender, Object args) {
			String args1=(String)args;
			Log.i("MgH5WebSdkUnity2Android", "初始化结果："+args1);
			callUnity(MESSAGE_INIT_SDK_RESULT,args1);
			
		}
	}
	class OnEVENT_LOGIN_SUCCESS implements EventHandler.Action{
		@Override
		public void execute(Object sender, Object args) {
			Log.i("MgH5WebSdkUnity2Android", "登录成功");
			callUnity(MESSAGE_LOGIN_SUCCESS, (String)args);
		}
	}
	class OnEVENT_PAYMENT_RESULT implements EventHandler.Action{
		@Override
		public void execute(Object sender, Object args) {
			Log.i("MgH5WebSdkUnity2Android", "支付结果："+args);
			callUnity(MESSAGE_PAYMENT_RESULT,(String)args);
		}
	}
}
