/*
 * Returns whatever activity callers last stored in the static field, and shares one static
 * instance of this resolver.
 */
package com.alrano.android.assi;

import android.app.Activity;

public class DefaultCurrentActivityResolver implements ICurrentActivityResolver{
    public static Activity currentActivity = null;
    public static DefaultCurrentActivityResolver instance = new DefaultCurrentActivityResolver();

    @Override
    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
