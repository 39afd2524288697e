/*
 * Stand-in for the Alipay secure-pay plugin's service interface (com.alipay.android.app.IAlixPay),
 * which is not served: a billing service is not rebuilt. Only what the app calls: Pay(order).
 */
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IAlixPay extends IInterface {
	/** Pays the signed order; answers resultStatus={..};memo={..};result={..}. */
	String Pay(String strOrderInfo);

	abstract class Stub extends Binder implements IAlixPay {
		public Stub() {
			attachInterface(this, IAlixPay.class.getName());
		}

		public IBinder asBinder() {
			return this;
		}

		public static IAlixPay asInterface(IBinder binder) {
			return binder == null ? null : (IAlixPay) binder.queryLocalInterface(IAlixPay.class.getName());
		}
	}
}
