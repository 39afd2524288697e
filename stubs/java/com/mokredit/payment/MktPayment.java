/*
 * Stand-in for the mo9 payment plugin's screen (com.mokredit.payment.MktPayment), which is not served:
 * a billing service is not rebuilt. It finishes cancelled (unpaid) unless a test sets paid, or at once
 * when no signed order came.
 */
package com.mokredit.payment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class MktPayment extends Activity {
	/** Unpaid unless a test's own call sets it. */
	public static boolean paid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MktPluginSetting setting = (MktPluginSetting) getIntent().getSerializableExtra("mokredit_android");
		String order = setting == null ? null : setting.signedOrder;
		Log.i("MktPayment", "order " + order);
		setResult(paid && order != null ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
