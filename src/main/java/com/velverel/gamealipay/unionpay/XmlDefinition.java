package com.velverel.gamealipay.unionpay;

import com.velverel.gamealipay.util.Upomp_Pay_Info;

/**
 * 组成交给支付插件的报文。
 */
public class XmlDefinition {
	/** type 为报文类型，3：启动支付插件（LanchPay.Req） */
	public static String ReturnXml(String sign, int type) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"LanchPay.Req\" version=\"1.0.0\">"
				+ "<merchantId>" + Upomp_Pay_Info.merchantId + "</merchantId>"
				+ "<merchantOrderId>" + Upomp_Pay_Info.merchantOrderId + "</merchantOrderId>"
				+ "<merchantOrderTime>" + Upomp_Pay_Info.merchantOrderTime + "</merchantOrderTime>"
				+ "<sign>" + sign + "</sign></upomp>";
	}
}
