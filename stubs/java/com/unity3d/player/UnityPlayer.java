// Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here): it holds the
// current Activity and keeps each message sent to Unity, so that the example and tests can read
// what Unity received.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;

    /** "gameObject.method(message)" for each message, in the order sent. */
    public static final List<String> received = new CopyOnWriteArrayList<String>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
        received.add(gameObject + "." + method + "(" + message + ")");
    }
}
