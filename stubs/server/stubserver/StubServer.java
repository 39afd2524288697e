/*
 * Stand-in for the game's servers (a game's server is not rebuilt): one HTTP server on the JDK's
 * com.sun.net.httpserver at the address of the setting velverel.server (host:port), answering every
 * HTTP path that the app calls. Each part registers its paths here; each answer is computed from the
 * request. Tests and the start run it in-process.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;

public class StubServer {
	private static HttpServer server;

	/** Starts the server once, at the setting's address; a server already bound there is kept. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		String[] hostPort = System.getProperty("velverel.server", "127.0.0.1:18181").split(":");
		HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])), 50);
		} catch (BindException e) {
			return;
		}
		// each part's paths
		CrashServer.register(s);
		AccountService.register(s);
		AntiCheatServer.register(s);
		GameServer.register(s);
		PayServer.register(s);
		s.setExecutor(Executors.newCachedThreadPool());
		s.start();
		server = s;
		System.out.println("stub server at http://" + hostPort[0] + ":" + hostPort[1]);
	}

	/** The query and, for a POST, the form body, decoded. */
	public static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), params);
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
			parse(new String(body(ex), StandardCharsets.UTF_8), params);
		}
		return params;
	}

	public static byte[] body(HttpExchange ex) throws IOException {
		return IOUtils.toByteArray(ex.getRequestBody());
	}

	private static void parse(String s, Map<String, String> into) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	public static void reply(HttpExchange ex, int status, String body) throws IOException {
		reply(ex, status, body.getBytes(StandardCharsets.UTF_8));
	}

	public static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
