package com.velverel.gamealipay.util;

import com.velverel.gamealipay.PayUitl;

/**
 * 银联支付的一笔订单与设置。
 */
public class Upomp_Pay_Info {
	public static final String tag = "upomp";
	/** 商户前置地址 */
	public static String signEndUrl = PayUitl.upompSignUrl;
	/** assets/velverel.p12 中商户私钥的别名 */
	public static String alias = "velverel";
	public static String merchantId;
	public static String merchantOrderId;
	public static String merchantOrderTime;
	public static String originalsign;
	public static String xmlSign;
}
