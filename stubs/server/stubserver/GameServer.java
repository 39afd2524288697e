/*
 * Stand-in for the game's gate server (a game's server is not rebuilt): the anti-cheat config, the
 * version index and its files, the web pages it names, and the monitor and cheat-record posts. The
 * config hands out the support chat server's address (SupportServer, started when first asked). The versions it has are the
 * APKs that publish() was given (none at first: then every client is up to date); the patch goes from
 * the version before the latest to the latest, made with bsdiff. Whether the update is a must and
 * whether its signature is the installed one's come from what the newest version was published with.
 * The recharge levels are the pay screen's seven positions: 0 to 4 (MM's pay codes), then 50 yuan and up. Addresses in answers are this
 * server's own (the request's Host).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
	/** The monitor and cheat-record posts received, each as its path and parameters. */
	public static final List<String> records = new CopyOnWriteArrayList<String>();
	private static final TreeMap<Integer, byte[]> apks = new TreeMap<Integer, byte[]>();
	private static boolean mustUpdate = true;
	private static boolean sameSignature = true;
	private static byte[] patch;

	/** Publishes an APK as the given version, a must with the same signature; the patch is remade for the newest. */
	public static void publish(int versionCode, byte[] apk) throws Exception {
		publish(versionCode, apk, true, true);
	}

	/** Publishes an APK as the given version, the newest one's update a must or not, signed as the installed one or not. */
	public static synchronized void publish(int versionCode, byte[] apk, boolean must, boolean signatureSame) throws Exception {
		apks.put(versionCode, apk);
		if (versionCode == apks.lastKey()) {
			mustUpdate = must;
			sameSignature = signatureSame;
		}
		patch = null;
		if (apks.size() > 1) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Diff.diff(apks.lowerEntry(apks.lastKey()).getValue(), apks.lastEntry().getValue(), out);
			patch = out.toByteArray();
		}
	}

	/** Takes back every published version. */
	public static synchronized void withdraw() {
		apks.clear();
		patch = null;
		mustUpdate = true;
		sameSignature = true;
	}

	static void register(HttpServer s) {
		s.createContext("/config/waichecker", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				config(ex);
			}
		});
		s.createContext("/Master/client/index", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				index(ex);
			}
		});
		s.createContext("/Master/client/files/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				file(ex);
			}
		});
		s.createContext("/pages/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String page = ex.getRequestURI().getPath().substring("/pages/".length());
				StubServer.reply(ex, 200, "<html><body><h1>" + page + "</h1></body></html>");
			}
		});
		HttpHandler record = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> p = StubServer.params(ex);
				System.out.println("game server " + ex.getRequestURI().getPath() + " " + p);
				records.add(ex.getRequestURI().getPath() + " " + p);
				StubServer.reply(ex, p.containsKey("deviceId") ? 200 : 400, "recorded " + p.keySet());
			}
		};
		s.createContext("/config/monitor", record);
		s.createContext("/config/addCheatRecord", record);
	}

	private static void config(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		if (p.get("deviceId") == null) {
			StubServer.reply(ex, 400, "deviceId missing");
			return;
		}
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		try {
			JSONObject o = new JSONObject().put("scanLevel", 1).put("isMonitor", true).put("dangqian", 2)
					.put("notice", base + "/pages/notice.html").put("strategy", base + "/pages/strategy.html")
					.put("black", new JSONArray().put("变速齿轮").put("八门神器"))
					.put("white", new JSONArray().put("com.velverel").put("com.tencent"))
					.put("kefuphone", "400-000-0000").put("kefuqq", "800000000")
					.put("supportHost", SupportServer.host()).put("supportPort", SupportServer.start());
			StubServer.reply(ex, 200, o.toString());
		} catch (JSONException e) {
			StubServer.reply(ex, 500, e.toString());
		}
	}

	private static synchronized void index(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		try {
			int versionCode = Integer.parseInt(p.get("versionCode"));
			String pkg = p.get("channlePackageName");
			JSONObject o = new JSONObject();
			boolean needUpdate = !apks.isEmpty() && apks.lastKey() > versionCode;
			o.put("needUpdate", needUpdate).put("mustUpdate", needUpdate && mustUpdate).put("apkSignatureSame", sameSignature);
			o.put("isoldMd5", apks.containsKey(versionCode) && md5(apks.get(versionCode)).equals(p.get("oldMd5")));
			if (needUpdate) {
				int latest = apks.lastKey();
				o.put("apkSize", apks.get(latest).length).put("apkUrl", base + "/Master/client/files/" + latest + ".apk");
				o.put("instrunciton", "新版本 " + latest + " 已发布");
				if (patch != null) {
					int from = apks.lowerKey(latest);
					o.put("usingDiffPatch", true).put("patchSize", patch.length).put("patchedApkVersionCode", from)
							.put("oldApkMd5", md5(apks.get(from)))
							.put("patchUrl", base + "/Master/client/files/" + from + "-" + latest + ".patch");
				}
			}
			o.put("loadUrl", base + "/pages/activity.html");
			o.put("servers", new JSONArray().put(new JSONObject().put("id", 1).put("name", "一区")
					.put("ip", ex.getRequestHeaders().getFirst("Host")).put("channels", new JSONArray().put(pkg))));
			JSONArray recharge = new JSONArray();
			for (int price : new int[] { 6, 10, 20, 30, 45, 50, 100 }) {
				recharge.put(new JSONObject().put("price", price).put("diamond", price * 10));
			}
			o.put("recharge", recharge);
			StubServer.reply(ex, 200, o.toString());
		} catch (Exception e) {
			StubServer.reply(ex, 400, e.toString());
		}
	}

	private static synchronized void file(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/Master/client/files/".length());
		byte[] body = null;
		if (!apks.isEmpty() && name.equals(apks.lastKey() + ".apk")) {
			body = apks.lastEntry().getValue();
		} else if (patch != null && name.equals(apks.lowerKey(apks.lastKey()) + "-" + apks.lastKey() + ".patch")) {
			body = patch;
		}
		if (body == null) {
			StubServer.reply(ex, 404, name + " not found");
		} else {
			StubServer.reply(ex, 200, body);
		}
	}

	static String md5(byte[] data) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
	}
}
