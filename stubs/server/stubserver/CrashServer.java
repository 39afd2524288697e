/*
 * Stand-in for the Testin crash server (a service is not rebuilt): POST /cpi/crash?type=... with a JSON
 * body. Answers {"en":0} for a well-formed report, {"en":1} otherwise: "submore" is an array of entries,
 * each with an action ("submit" or "exception") and its data; "sdkcatch" is an object with a stack
 * trace "et".
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class CrashServer {
	static void register(HttpServer s) {
		s.createContext("/cpi/crash", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String body = new String(StubServer.body(ex), StandardCharsets.UTF_8);
				StubServer.reply(ex, 200, "{\"en\":" + (wellFormed(ex.getRequestURI().getQuery(), body) ? 0 : 1) + "}");
			}
		});
	}

	static boolean wellFormed(String query, String body) {
		try {
			if ("type=sdkcatch".equals(query)) {
				return !new JSONObject(body).getString("et").isEmpty();
			}
			if (!"type=submore".equals(query)) {
				return false;
			}
			JSONArray entries = new JSONArray(body);
			for (int i = 0; i < entries.length(); i++) {
				JSONObject entry = entries.getJSONObject(i);
				String action = entry.getString("action");
				if (!action.equals("submit") && !action.equals("exception") || entry.getJSONObject("data").length() == 0) {
					return false;
				}
			}
			return entries.length() > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
