package com.velverel.gamealipay.entity;

/**
 * 支付宝订单：待签名内容、签名及签名方式（服务器签名所得，或支付宝插件返回的结果）。
 */
public class Alipayresult {
	private String content;
	private String sign;
	private String signType;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}
}
