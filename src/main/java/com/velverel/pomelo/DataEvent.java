package com.velverel.pomelo;

import org.json.JSONObject;

import java.util.EventObject;

/** A push from the server: the whole message, its route under "route" and its data under "body". */
public class DataEvent extends EventObject {
	private JSONObject message;

	public DataEvent(Object source, JSONObject message) {
		super(source);
		this.message = message;
	}

	public JSONObject getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "DataEvent" + message;
	}
}
