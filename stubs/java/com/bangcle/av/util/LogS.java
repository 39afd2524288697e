/*
 * Stand-in for the Bangcle anti-cheat SDK (com.bangcle.*), which is not served: only the members
 * that the app calls. The SDK's log.
 */
package com.bangcle.av.util;

import android.util.Log;

public class LogS {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
