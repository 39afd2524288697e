package com.velverel.androidservice;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * 取不到设备号时用的设备标识：第一次随机生成，存下后一直用它。
 */
public class OpenUDID_manager {
	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";
	private static String openUDID = null;

	public static void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		openUDID = prefs.getString(PREF_KEY, null);
		if (openUDID == null) {
			openUDID = new BigInteger(64, new SecureRandom()).toString(16);
			prefs.edit().putString(PREF_KEY, openUDID).commit();
		}
	}

	public static boolean isInitialized() {
		return openUDID != null;
	}

	public static String getOpenUDID() {
		return openUDID;
	}
}
