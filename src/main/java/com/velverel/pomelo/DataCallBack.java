package com.velverel.pomelo;

import org.json.JSONObject;

/** Receives the answer (its body) to one request of PomeloClient. */
public interface DataCallBack {
	void responseData(JSONObject msg);
}
