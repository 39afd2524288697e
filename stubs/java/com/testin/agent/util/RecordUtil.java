/*
 * Stand-in for the Testin crash SDK (com.testin.agent.*), which is not served: only the members that
 * CrashHandler and SubmitThread call. Makes crash records, keeps them on the device (CrashCache) and
 * turns them into report data.
 */
package com.testin.agent.util;

import android.content.Context;
import android.os.Build;

import com.testin.agent.data.CrashCache;
import com.testin.agent.data.CrashRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordUtil {
	public static CrashRecord createRecord(Context context, int errorType, int type, String tag, String title, String content) {
		CrashRecord r = new CrashRecord();
		r.errorType = errorType;
		r.type = String.valueOf(type);
		r.tag = tag;
		r.title = title;
		r.content = content;
		r.time = AgentUtil.timestamp;
		r.packageName = context.getPackageName();
		r.model = Build.MODEL;
		r.os = Build.VERSION.RELEASE;
		return r;
	}

	/** Keeps the record for a later try: the cached entry that a later report sends along. */
	public static void save(Context context, CrashRecord r) {
		try {
			boolean exception = "11".equals(r.type);
			JSONObject entry = new JSONObject().put("action", exception ? "exception" : "submit")
					.put("data", exception ? toExceptionData(r) : toSubmitData(r)).put("fails", 0);
			new CrashCache(context).add(entry);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A crash: the exception's data with the app and the device. */
	public static JSONObject toSubmitData(CrashRecord r) {
		try {
			return toExceptionData(r).put("pkg", r.packageName).put("model", r.model).put("os", r.os);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static JSONObject toExceptionData(CrashRecord r) {
		try {
			return new JSONObject().put("ct", r.errorType).put("tag", r.tag).put("et", r.title).put("ea", r.content)
					.put("ts", r.time);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
