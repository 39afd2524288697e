/*
 * Stand-in for the Testin crash SDK (com.testin.agent.*), which is not served: only the members that
 * CrashHandler and SubmitThread call. The SDK's log: writes to the Android log.
 */
package com.testin.agent.base;

import android.util.Log;

public class AgentLog {
	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
