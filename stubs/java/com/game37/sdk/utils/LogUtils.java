// Stand-in for the game platform SDK's log helper (outside code that can't be had here).
package com.game37.sdk.utils;

import android.util.Log;

public class LogUtils {
    public static void LOGD(String tag, String msg) {
        Log.d(tag, msg);
    }
}
