package com.velverel.gamealipay.unionpay;

import android.util.Log;

import com.velverel.gamealipay.util.Upomp_Pay_Info;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * 与商户前置通信：POST 一段报文，留下应答报文。
 */
public class XmlHttpConnection {
	private final String url;
	private final int timeout;
	private byte[] recv;

	public XmlHttpConnection(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/** 发送报文；失败或非 200 时没有应答 */
	public void sendMsg(String msg) {
		recv = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(msg.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() == 200) {
				InputStream in = conn.getInputStream();
				recv = IOUtils.toByteArray(in);
				in.close();
			}
		} catch (Exception e) {
			Log.d(Upomp_Pay_Info.tag, "Exception is " + e);
		}
	}

	/** 应答报文，无应答时为 null */
	public String getReMeg() {
		try {
			return recv == null ? null : new String(recv, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public InputStream getRecvMsg() {
		return recv == null ? null : new ByteArrayInputStream(recv);
	}
}
