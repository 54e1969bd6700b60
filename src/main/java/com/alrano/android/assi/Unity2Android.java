/*
 * Connects Unity and Android. Outgoing messages go to a Unity object through UnitySendMessage, and
 * incoming calls from Unity are passed on to EVENT_MESSAGE_FROM_UNITY listeners. The Unity
 * player's current activity hosts toasts and alerts.
 */
package com.alrano.android.assi;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.alrano.event.EventHandler;
import com.unity3d.player.UnityPlayer;

public class Unity2Android implements ICurrentActivityResolver {

    static final String UNITY_RECEIVE_MESSAGE_OBJECT = "com.alrano.android.interop.UnityAndroidInterOpMessageReceiver";
    static final String UNITY_RECEIVE_MESSAGE_METHOD = "fromAndroid";

    /**
     * Listeners receive this object as sender and a two-element array holding the message id, then
     * the message text.
     */
    public EventHandler<String[]> EVENT_MESSAGE_FROM_UNITY = new EventHandler<String[]> ();


    /**
     * 获取当前的activity (unity activity)
     */
    @Override
    public Activity getCurrentActivity(){
        return UnityPlayer.currentActivity;
    }

    /**
     * 调用unity代码
     */
    public void callUnity(String messageID, String messageStr){
        // The two parts are joined with one comma and no escaping, e.g. ("7","a,b") sends "7,a,b".
        String content =  messageID + "," + messageStr;
        callUnity(UNITY_RECEIVE_MESSAGE_OBJECT, UNITY_RECEIVE_MESSAGE_METHOD, content);
    }
    public void callUnity(String gameObjectName, String methodName, String content){
        UnityPlayer.UnitySendMessage(gameObjectName, methodName, content);
    }

    /**
     * 接受来自unity的消息
     */
    public void fromUnity(String messageID, String messageStr){
        EVENT_MESSAGE_FROM_UNITY.execute(this, new String[]{messageID, messageStr});
    }

    /**
     * 提示
     */
    public boolean showToast(String msg){
        Toast.makeText(getCurrentActivity(), msg, Toast.LENGTH_SHORT).show();
        // Returns true in every case once the toast has been shown.
        return true;
    }
    public void showAlert(String msg){
        Activity act = getCurrentActivity();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
        // The message becomes the dialog title, and no buttons are set.
        alertDialogBuilder.setTitle(msg);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
