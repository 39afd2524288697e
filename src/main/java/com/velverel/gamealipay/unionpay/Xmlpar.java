package com.velverel.gamealipay.unionpay;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 读银联报文：每个元素的文本按元素名取出。
 */
public class Xmlpar {
	/** 最近一次 XMLparser 读到的商户订单报文，GetValue 由此取值 */
	static Map<String, String> orderFields = new HashMap<String, String>();

	/** 读商户前置返回的订单报文 */
	public void XMLparser(InputStream in) throws Exception {
		orderFields = parseResultXml(in);
	}

	/** 读报文（如插件返回的支付结果），元素名 → 文本 */
	public static Map<String, String> parseResultXml(InputStream in) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		String tag = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				tag = parser.getName();
			} else if (event == XmlPullParser.TEXT && tag != null) {
				map.put(tag, parser.getText().trim());
			} else if (event == XmlPullParser.END_TAG) {
				tag = null;
			}
		}
		return map;
	}
}
