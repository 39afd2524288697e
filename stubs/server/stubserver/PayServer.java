/*
 * Stand-in for the game's pay server (part of StubServer): Alipay order signing, Alipay's payment
 * notice, the receipt check ("0" only for a paid order with a good sign), the MM IMSI check, mo9
 * signing, UnionPay's merchant front (order XML) and the 19pay card page. Answers come from the request.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PayServer {
	private static final String KEY = "stand-in merchant key";
	private static final AtomicLong orders = new AtomicLong(System.currentTimeMillis() % 100000000L);
	/** out_trade_no of the orders that Alipay reported paid */
	private static final Set<String> paid = ConcurrentHashMap.newKeySet();

	static void register(HttpServer s) {
		s.createContext("/pay/alipay/sign", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> p = StubServer.params(ex);
				String content = "out_trade_no=\"" + orders.incrementAndGet() + "\"&subject=\"" + p.get("subject")
						+ "\"&body=\"" + p.get("body") + "\"&total_fee=\"" + p.get("totalFee") + "\"&notify_url=\""
						+ p.get("notifyURL") + "\"";
				StubServer.reply(ex, 200, "{\"content\":" + quote(content) + ",\"sign\":\"" + md5(content + KEY)
						+ "\",\"signType\":\"MD5\"}");
			}
		});
		s.createContext("/pay/alipay/notify", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> p = StubServer.params(ex);
				if ("TRADE_SUCCESS".equals(p.get("trade_status"))) {
					paid.add(p.get("out_trade_no"));
				}
				StubServer.reply(ex, 200, "success");
			}
		});
		s.createContext("/pay/alipay/check", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> p = StubServer.params(ex);
				String content = p.get("content");
				Matcher m = Pattern.compile("out_trade_no=\"([^\"]*)\"").matcher(content == null ? "" : content);
				boolean ok = m.find() && md5(content + KEY).equals(p.get("sign")) && paid.contains(m.group(1));
				StubServer.reply(ex, 200, ok ? "0" : "1");
			}
		});
		s.createContext("/pay/mm/check", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String imsi = String.valueOf(StubServer.params(ex).get("imsi"));
				boolean mobile = imsi.matches("4600[027]\\d{10}");
				StubServer.reply(ex, 200, "{\"ok\":" + mobile + ",\"alertMsg\":\""
						+ (mobile ? "" : "话费充值只支持中国移动的手机卡") + "\"}");
			}
		});
		s.createContext("/pay/mo9/sign", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				StringBuilder order = new StringBuilder();
				for (Map.Entry<String, String> e : new TreeMap<String, String>(StubServer.params(ex)).entrySet()) {
					order.append(e.getKey()).append('=').append(e.getValue()).append('&');
				}
				StubServer.reply(ex, 200, order + "sign=" + md5(order + KEY));
			}
		});
		s.createContext("/pay/upomp/sign", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String[] req = new String(StubServer.body(ex), StandardCharsets.UTF_8).split(":", 2);
				if (req.length < 2 || !req[0].matches("\\d+")) {
					StubServer.reply(ex, 400, "bad order");
					return;
				}
				StubServer.reply(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"SubmitOrder.Rsp\">"
						+ "<merchantId>898000000000001</merchantId><merchantOrderId>" + req[1] + orders.incrementAndGet()
						+ "</merchantOrderId><merchantOrderTime>" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
						+ "</merchantOrderTime><merchantOrderAmt>" + req[0] + "</merchantOrderAmt><respCode>0000</respCode></upomp>");
			}
		});
		s.createContext("/pay/19pay", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> p = StubServer.params(ex);
				StubServer.reply(ex, 200, "<html><body><h3>19pay 充值卡支付</h3><p>金额 " + p.get("amount") + " 元，账号 "
						+ p.get("userId") + "</p></body></html>");
			}
		});
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
