/*
 * Gives callers the activity they should currently use.
 */
package com.alrano.android.assi;

import android.app.Activity;

public interface ICurrentActivityResolver {
    Activity getCurrentActivity();
}
