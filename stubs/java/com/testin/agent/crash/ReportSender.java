/*
 * Stand-in for the Testin crash SDK (com.testin.agent.*), which is not served: only the members that
 * CrashHandler and SubmitThread call. Posts a report to the crash server.
 */
package com.testin.agent.crash;

import com.testin.agent.base.AgentLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

class ReportSender {
	/** Posts body (JSON) as report type; the server's answer, or "" when there is none. */
	String post(String url, String body, String type, int timeout) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url + "?type=" + type).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			if (conn.getResponseCode() == 200) {
				return IOUtils.toString(conn.getInputStream(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			AgentLog.error("ReportSender", "post " + url + ": " + e);
		}
		return "";
	}
}
