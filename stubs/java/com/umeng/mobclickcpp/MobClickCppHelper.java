/*
 * Stand-in for the Umeng analytics SDK's bridge for the native game (com.umeng.mobclickcpp), which is
 * not served: an analytics service is not rebuilt. It only logs.
 */
package com.umeng.mobclickcpp;

import android.content.Context;
import android.util.Log;

public class MobClickCppHelper {
	public static void init(Context context) {
		Log.i("MobClickCppHelper", "init " + context.getClass().getName());
	}
}
