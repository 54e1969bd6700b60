// Stand-in for the game platform's sign-in service (not rebuilt here): it answers the callback at
// once with a user made from the login type and the bundle it is given.
package com.game37.sdk.business;

import android.app.Activity;
import android.os.Bundle;

import com.game37.sdk.platform.AtlasGameSDK;
import com.sylavik.sdk.data.UserType;
import com.sylavik.sdk.utils.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInteractive {
    public UserInteractive(Activity activity) {
    }

    public void loginAction(Bundle bundle, UserType userType, NetUtil.DataCallback<JSONObject> callback) {
        String account = bundle != null && bundle.containsKey("account")
                ? bundle.getString("account") : userType.name().toLowerCase() + "_guest";
        try {
            callback.callbackSuccess(new JSONObject()
                    .put("loginAccount", account)
                    .put("userId", Integer.toHexString((userType + account).hashCode()))
                    .put("gameCode", AtlasGameSDK.reflectSDKConfigValue("PRODUCTID")));
        } catch (JSONException e) {
            callback.callbackError(e.toString());
        }
    }
}
