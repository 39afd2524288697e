/*
 * Stand-in for the anti-cheat SDK's server (Bangcle's, not rebuilt): what VersionHelper.updateVirus
 * sends. /virus/update answers that the client's data (its MD5 "ver") is current; /virus/report
 * keeps each reported package in the cheat record and answers how many it took.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AntiCheatServer {
	/** The package names reported so far, in order. */
	public static final List<String> reported = Collections.synchronizedList(new ArrayList<String>());

	static void register(HttpServer s) {
		s.createContext("/virus/update", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> p = StubServer.params(ex);
				if (p.get("pkg") == null || p.get("ver") == null) {
					StubServer.reply(ex, 400, "pkg and ver wanted");
					return;
				}
				StubServer.reply(ex, 200, answer(0, p.get("ver")));
			}
		});
		s.createContext("/virus/report", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> p = StubServer.params(ex);
				if (p.get("items") == null) {
					StubServer.reply(ex, 400, "items wanted");
					return;
				}
				try {
					JSONArray items = new JSONArray(p.get("items"));
					for (int i = 0; i < items.length(); i++) {
						reported.add(items.getJSONObject(i).getString("pkgName"));
					}
					StubServer.reply(ex, 200, answer(0, items.length() + " recorded for " + p.get("pkg")));
				} catch (JSONException e) {
					StubServer.reply(ex, 400, "bad items: " + e.getMessage());
				}
			}
		});
	}

	private static String answer(int status, String ver) {
		try {
			return new JSONObject().put("status", status).put("ver", ver).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
