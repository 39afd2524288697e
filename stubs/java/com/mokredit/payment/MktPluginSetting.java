/*
 * Stand-in for the mo9 payment plugin's setting (com.mokredit.payment.MktPluginSetting), which is not
 * served: the order that the merchant's server signed, handed to MktPayment.
 */
package com.mokredit.payment;

import java.io.Serializable;

public class MktPluginSetting implements Serializable {
	final String signedOrder;

	public MktPluginSetting(String signedOrder) {
		this.signedOrder = signedOrder;
	}
}
