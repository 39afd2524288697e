package com.velverel.gamealipay;

import name.wwd.util.CommonUtil;

/**
 * 支付用到的地址（经设置 velverel.server 指向一处）与移动 MM 计费点代码。
 */
public class PayUitl {
	/** 支付宝支付结果验证 */
	public static String zhihubaobuyUrls[] = CommonUtil.toServer(new String[] {
			"http://203.0.113.11/pay/alipay/check", "http://gate.game.example/pay/alipay/check" });
	/** 支付宝订单签名 */
	public static String zhihubaosignUrls[] = CommonUtil.toServer(new String[] {
			"http://203.0.113.11/pay/alipay/sign", "http://gate.game.example/pay/alipay/sign" });
	/** 支付宝异步通知（写进订单，由支付宝回调服务器） */
	public static String zhihubaoNotifyUrl = CommonUtil.toServer("http://203.0.113.11/pay/alipay/notify");
	/** 移动话费充值前检查 imsi 等 */
	public static String mmpaymmPayChecks[] = CommonUtil.toServer(new String[] {
			"http://203.0.113.11/pay/mm/check", "http://gate.game.example/pay/mm/check" });
	/** mo9 订单签名与回调 */
	public static String mo9signUrls[] = CommonUtil.toServer(new String[] {
			"http://203.0.113.11/pay/mo9/sign", "http://gate.game.example/pay/mo9/sign" });
	public static String mo9callbackUrl = CommonUtil.toServer("http://203.0.113.11/pay/mo9/callback");
	/** 银联（UPOMP）商户前置：下单并返回订单报文 */
	public static String upompSignUrl = CommonUtil.toServer("http://203.0.113.11/pay/upomp/sign");
	/** 19pay 充值卡支付页 */
	public static String pay19Url = CommonUtil.toServer("http://203.0.113.11/pay/19pay");
	/** MM 计费点代码，按充值档位（buyposition 0～4） */
	public static String paycodes[] = { "YOUR_MM_PAYCODE_1", "YOUR_MM_PAYCODE_2", "YOUR_MM_PAYCODE_3",
			"YOUR_MM_PAYCODE_4", "YOUR_MM_PAYCODE_5" };
}
