/*
 * Stand-in for UnionPay's UPOMP payment plugin (com.unionpay.upomp.lthj.plugin), which is not served:
 * a billing service is not rebuilt. It reads the launch XML (extra "xml") and answers a LanchPay
 * result XML for the same order: respCode 0000 only when a test sets paid, else cancelled.
 */
package com.unionpay.upomp.lthj.plugin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends Activity {
	/** Unpaid unless a test's own call sets it. */
	public static boolean paid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String req = new String(getIntent().getByteArrayExtra("xml"), StandardCharsets.UTF_8);
		StringBuilder rsp = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"LanchPay.Rsp\" version=\"1.0.0\">");
		for (String tag : new String[] { "merchantId", "merchantOrderId", "merchantOrderTime" }) {
			Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(req);
			rsp.append('<').append(tag).append('>').append(m.find() ? m.group(1) : "").append("</").append(tag).append('>');
		}
		rsp.append(paid ? "<respCode>0000</respCode><respDesc>交易成功</respDesc>" : "<respCode>9999</respCode><respDesc>用户取消</respDesc>");
		rsp.append("</upomp>");
		setResult(RESULT_OK, new Intent().putExtra("xml", rsp.toString().getBytes(StandardCharsets.UTF_8)));
		finish();
	}
}
