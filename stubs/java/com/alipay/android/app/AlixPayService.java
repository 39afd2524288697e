/*
 * Stand-in for the Alipay secure-pay plugin's service (bound by the action com.alipay.android.app.IAlixPay),
 * which is not served. It answers "cancelled" (unpaid) unless a test sets paid; a paid order is
 * reported to the order's notify_url, as Alipay notifies the merchant's server, and echoed back.
 */
package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlixPayService extends Service {
	/** Unpaid unless a test's own call sets it. */
	public static boolean paid = false;

	private final IAlixPay.Stub binder = new IAlixPay.Stub() {
		public String Pay(String info) {
			Log.i("AlixPay", "Pay " + info);
			if (!paid) {
				return "resultStatus={6001};memo={操作已经取消。};result={}";
			}
			try {
				String query = "out_trade_no=" + URLEncoder.encode(field(info, "out_trade_no"), "UTF-8")
						+ "&total_fee=" + field(info, "total_fee") + "&trade_status=TRADE_SUCCESS";
				HttpURLConnection conn = (HttpURLConnection) new URL(field(info, "notify_url")).openConnection();
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
				Log.i("AlixPay", "notify " + conn.getResponseCode());
			} catch (Exception e) {
				return "resultStatus={4000};memo={" + e + "};result={}";
			}
			return "resultStatus={9000};memo={};result={" + info + "}";
		}
	};

	private static String field(String info, String name) {
		Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(info);
		return m.find() ? m.group(1) : "";
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
