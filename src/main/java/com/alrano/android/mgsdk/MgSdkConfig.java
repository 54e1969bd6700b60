/*
 * Holds the app key, the callback id and a table that maps the game's product keys to configured
 * keys. The table is filled by addProductKey or by fromJson, which builds a config from JSON.
 */
package com.alrano.android.mgsdk;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MgSdkConfig {
	public String AppKey = "";
	public String Spread = "";
	public String Quit = "";
	public String Table = "";
	public String Banner = "";
	public String MSAppID = "";
	public String MSBanner_L = "";
	public String MSBannerSpread = "";
	public String CallbackId = "";

	protected HashMap<String,String> productIDMap=new HashMap<String,String>();
	public String getProductKeyOrOriginalKey(String originalKey){
		String str=productIDMap.get(originalKey);
		// Unmapped keys and empty mappings both fall back to the key given; with {"gold":"p1"},
		// "gold" gives "p1" and "gem" gives "gem".
		if(str==null || str.isEmpty()){
			str=originalKey;
		}
		return str;
	}
	public void addProductKey(String originalKey,String productKey){
		// Duplicate original keys are rejected, so a mapping cannot be silently replaced.
		if(productIDMap.containsKey(originalKey)){
			throw new RuntimeException("Product key is exist:"+originalKey);
		}
		productIDMap.put(originalKey, productKey);
	}
	
	public static MgSdkConfig fromJson(String str){
		try{
			JSONObject json=new JSONObject(str);
			// AppKey is required and a missing one makes the method return null; CallbackId and
			// productIDMap are optional. The other string fields keep their "" defaults.
			String AppKey = json.getString("AppKey");
			String CallbackId = json.optString("CallbackId");
			MgSdkConfig cfg=new MgSdkConfig();
			cfg.AppKey=AppKey;
			cfg.CallbackId=CallbackId;
			JSONObject jsonProductIDMap=json.optJSONObject("productIDMap");
			if(jsonProductIDMap!=null){
				Iterator<String> keys=jsonProductIDMap.keys();
				while(keys.hasNext()){
					String key=keys.next();
					String value=jsonProductIDMap.getString(key);
					cfg.addProductKey(key, value);
				}
			}
			return cfg;
		}
		catch(JSONException ex){
			ex.printStackTrace();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}
}
