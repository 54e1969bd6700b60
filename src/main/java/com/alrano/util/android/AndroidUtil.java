/*
 * Reads the default display's metrics through the context's WindowManager service and returns its
 * width or height in pixels, or the whole DisplayMetrics object. Each call fills a fresh
 * DisplayMetrics and queries the display again, so the methods share no state.
 */
package com.alrano.util.android;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class AndroidUtil {
	  
    public static int getScreenWidth(Context context){
		WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	    DisplayMetrics dm = new DisplayMetrics();
	    wm.getDefaultDisplay().getMetrics(dm);
	    return dm.widthPixels;
    }

    public static int getScreenHeight(Context context){
		WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	    DisplayMetrics dm = new DisplayMetrics();
	    wm.getDefaultDisplay().getMetrics(dm);
	    return dm.heightPixels;
    }
    
    public static DisplayMetrics getDisplayMetrics(Context context){
		WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	    DisplayMetrics dm = new DisplayMetrics();
	    wm.getDefaultDisplay().getMetrics(dm);
	    return dm;
    }
    
}
