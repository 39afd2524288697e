package com.velverel.gamealipay.unionpay;

/**
 * 取 Xmlpar 读到的商户订单报文中的值。
 */
public class GetValue {
	public String getMerchantId() {
		return Xmlpar.orderFields.get("merchantId");
	}

	public String getMerchantOrderId() {
		return Xmlpar.orderFields.get("merchantOrderId");
	}

	public String getMerchantOrderTime() {
		return Xmlpar.orderFields.get("merchantOrderTime");
	}
}
