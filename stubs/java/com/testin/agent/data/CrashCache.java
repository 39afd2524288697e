/*
 * Stand-in for the Testin crash SDK (com.testin.agent.*), which is not served: only the members that
 * CrashHandler and SubmitThread call. The records kept on the device for a later try (RecordUtil.save
 * adds them): a JSON array in the app's files, oldest first, each {"action", "data", "fails"}.
 */
package com.testin.agent.data;

import android.content.Context;

import com.testin.agent.model.ReportEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

public class CrashCache {
	private final File file;

	public CrashCache(Context context) {
		file = new File(context.getFilesDir(), "testin_crash.json");
	}

	/** The oldest kept entry, or null when none is kept. */
	public ReportEntry load() {
		JSONArray kept = read();
		JSONObject o = kept.optJSONObject(0);
		if (o == null) {
			return null;
		}
		ReportEntry entry = new ReportEntry();
		entry.setAction(o.optString("action", null));
		entry.setData(o.optJSONObject("data"));
		return entry;
	}

	/** The entry at index (-1: the one load gave) was accepted: it is no longer kept. */
	public void onSent(int index) {
		JSONArray kept = read();
		kept.remove(index < 0 ? 0 : index);
		write(kept);
	}

	/** The entry at index (-1: the one load gave) was refused: its count of failed tries goes up. */
	public void onFailed(int index) throws JSONException {
		JSONArray kept = read();
		JSONObject o = kept.getJSONObject(index < 0 ? 0 : index);
		o.put("fails", o.optInt("fails") + 1);
		write(kept);
	}

	/** Keeps one more entry, after the others. */
	public void add(JSONObject entry) {
		write(read().put(entry));
	}

	public JSONArray read() {
		try {
			return file.exists() ? new JSONArray(FileUtils.readFileToString(file, StandardCharsets.UTF_8)) : new JSONArray();
		} catch (IOException | JSONException e) {
			return new JSONArray();
		}
	}

	private void write(JSONArray kept) {
		try {
			FileUtils.writeStringToFile(file, kept.toString(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
