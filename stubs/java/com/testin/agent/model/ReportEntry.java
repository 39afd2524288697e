/*
 * Stand-in for the Testin crash SDK (com.testin.agent.*), which is not served: only the members that
 * CrashHandler and SubmitThread call. One entry of a report batch: an action and its data.
 */
package com.testin.agent.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportEntry {
	private String action;
	private JSONObject data;

	public void setAction(String action) {
		this.action = action;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	/** {"action": ..., "data": {...}}; what is unset is left out. */
	public JSONObject toJson() {
		try {
			return new JSONObject().put("action", action).put("data", data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
