/*
 * Stand-in for the account service (udc) that the account screens post to through DoPosLoginTask
 * (CommonUtil.UdcUrls): a plain sign-in service holding its accounts in memory. Each answer is JSON
 * {result, message, isBind, velverelId, cipher[, list]} computed from the form and the accounts;
 * success is result "200". An account's answer carries its third-party id as message. sms prints the
 * code it makes, as the phone would receive it.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AccountService {
	static class Account {
		String thirdId, velverelId, cipher, phone;
	}

	private static final List<Account> accounts = new ArrayList<Account>();
	private static final Map<String, String> codes = new HashMap<String, String>(); // phone -> code
	private static final Random random = new Random();

	static void register(HttpServer s) {
		for (final String path : new String[] { "login", "signup", "sms", "bind", "update", "backpassword", "lookup", "modify" }) {
			s.createContext("/udc/" + path, ex -> {
				Map<String, String> p = StubServer.params(ex);
				String answer;
				synchronized (accounts) {
					answer = answer(path, p);
				}
				StubServer.reply(ex, 200, answer);
			});
		}
	}

	/** The code last sent to a phone and not used yet (what the phone shows). */
	public static String sentCode(String phone) {
		synchronized (accounts) {
			return codes.get(phone);
		}
	}

	private static String answer(String path, Map<String, String> p) {
		String thirdId = p.get("thirdId"), velverelId = p.get("velverelId"), phone = p.get("phone"), code = p.get("verificationCode");
		Account a = find(thirdId, velverelId);
		switch (path) {
		case "signup":
			a = new Account();
			do {
				a.thirdId = String.valueOf(100000 + random.nextInt(900000));
			} while (find(a.thirdId, null) != null || find(null, "ww" + a.thirdId) != null);
			a.velverelId = "ww" + a.thirdId;
			a.cipher = String.format("%08d", random.nextInt(100000000));
			accounts.add(a);
			return account(a);
		case "login":
			return a == null || !a.cipher.equals(p.get("cipher")) ? fail("401", "账号或密码错误") : account(a);
		case "bind":
			if (a == null) {
				return fail("404", "账号不存在");
			} else if (code == null) {
				return account(a);
			} else if (!codes.remove(phone, code)) {
				return fail("402", "验证码错误");
			}
			a.phone = phone;
			return ok("绑定成功", "");
		case "sms":
			String to = phone == null || phone.isEmpty() ? (a == null ? null : a.phone) : phone;
			if (to == null) {
				return fail("404", "该账号没有绑定手机");
			}
			codes.put(to, String.format("%06d", random.nextInt(1000000)));
			System.out.println("sms to " + to + ": 验证码 " + codes.get(to));
			return ok("验证码已发送到 " + to, "");
		case "update":
			Account other = find(null, velverelId);
			if (a == null) {
				return fail("404", "账号不存在");
			} else if (other != null && other != a) {
				return fail("409", "账号已存在");
			}
			a.velverelId = velverelId;
			a.cipher = p.get("cipher");
			return ok("账号设置成功", "");
		case "modify":
			if (a == null || a.phone == null || !codes.remove(a.phone, code)) {
				return fail("402", "验证码错误");
			}
			a.cipher = p.get("cipher");
			return ok("密码修改成功", "");
		case "backpassword":
			return a == null || a.phone == null || !a.phone.equals(phone) || !codes.remove(phone, code) ? fail("402", "验证码错误") : account(a);
		default: // lookup
			if (phone == null || !codes.remove(phone, code)) {
				return fail("402", "验证码错误");
			}
			StringBuilder list = new StringBuilder();
			for (Account b : accounts) {
				if (phone.equals(b.phone)) {
					list.append(list.length() == 0 ? "" : ",").append("{\"thirdId\":").append(q(b.thirdId)).append(",\"velverelId\":")
							.append(q(b.velverelId)).append(",\"cipher\":").append(q(b.cipher)).append("}");
				}
			}
			return ok("查询成功", ",\"list\":[" + list + "]");
		}
	}

	/** The account with this third-party id, or when none is given, with this account id. */
	private static Account find(String thirdId, String velverelId) {
		for (Account a : accounts) {
			if (thirdId != null && !thirdId.isEmpty() ? thirdId.equals(a.thirdId) : a.velverelId.equals(velverelId)) {
				return a;
			}
		}
		return null;
	}

	private static String account(Account a) {
		return "{\"result\":\"200\",\"message\":" + q(a.thirdId) + ",\"isBind\":" + (a.phone != null) + ",\"velverelId\":"
				+ q(a.velverelId) + ",\"cipher\":" + q(a.cipher) + "}";
	}

	private static String ok(String message, String more) {
		return "{\"result\":\"200\",\"message\":" + q(message) + more + "}";
	}

	private static String fail(String result, String message) {
		return "{\"result\":" + q(result) + ",\"message\":" + q(message) + "}";
	}

	private static String q(String s) {
		return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
