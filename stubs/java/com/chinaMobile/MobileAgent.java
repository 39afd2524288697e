/*
 * Stand-in for China Mobile's analytics SDK (com.chinaMobile.MobileAgent), which is not served: an
 * analytics service is not rebuilt. It only logs the calls that the app makes.
 */
package com.chinaMobile;

import android.content.Context;
import android.util.Log;

public class MobileAgent {
	private static final String TAG = "MobileAgent";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getName());
	}
}
