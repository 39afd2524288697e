package com.velverel.gamealipay;

import name.wwd.util.CommonUtil;

/**
 * 支付用到的地址（经设置 velverel.server 指向一处）。
 */
public class PayUitl {
	/** 支付宝支付结果验证 */
	public static String zhihubaobuyUrls[] = CommonUtil.toServer(new String[] {
			"http://203.0.113.11/pay/alipay/check", "http://gate.game.example/pay/alipay/check" });
}
