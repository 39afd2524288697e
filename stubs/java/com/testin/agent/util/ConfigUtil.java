/*
 * Stand-in for the Testin crash SDK (com.testin.agent.*), which is not served: only the members that
 * CrashHandler and SubmitThread call. The SDK's settings, kept in the preferences "testin_config".
 */
package com.testin.agent.util;

import android.content.Context;

public class ConfigUtil {
	/** Milliseconds that a report may take; 30000 unless set. */
	public static int getTimeout(Context context) {
		return context.getSharedPreferences("testin_config", Context.MODE_PRIVATE).getInt("timeout", 30000);
	}

	/** 0: send at once (unless set), 1: only keep on the device. */
	public static int getReportMode(Context context) {
		return context.getSharedPreferences("testin_config", Context.MODE_PRIVATE).getInt("report_mode", 0);
	}
}
