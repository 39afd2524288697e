package com.velverel.gamealipay.unionpay;

import com.velverel.gamealipay.util.Upomp_Pay_Info;

/**
 * 组成待签名原串。
 */
public class CreateOriginal {
	/** type 为报文类型，3：启动支付插件（LanchPay），本应用只发这一种 */
	public static String CreateOriginal_Sign(int type) {
		return "merchantId=" + Upomp_Pay_Info.merchantId + "&merchantOrderId=" + Upomp_Pay_Info.merchantOrderId
				+ "&merchantOrderTime=" + Upomp_Pay_Info.merchantOrderTime;
	}
}
