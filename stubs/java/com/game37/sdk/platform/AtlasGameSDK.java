// Stand-in for the game platform SDK's configuration (outside code that can't be had here): a run
// sets the package name and the configured values, such as PRODUCTID and SECRETKEY.
package com.game37.sdk.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AtlasGameSDK {
    public static String PACKAGENAME = "";
    public static final Map<String, String> CONFIG = new ConcurrentHashMap<String, String>();

    public static String reflectSDKConfigValue(String name) {
        return CONFIG.get(name);
    }
}
