package com.velverel.gamealipay.util;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.PurchaseCode;

/**
 * 移动 MM 计费SDK监听：初始化完成置 isInit；订购结果交给 IAPHandler 显示。
 */
public class IAPListener implements OnPurchaseListener {
	static final String TAG = "IAPListener";
	/** 计费SDK已初始化，可以订购 */
	public static boolean isInit = false;
	private final IAPHandler iapHandler;

	public IAPListener(Context context, IAPHandler iapHandler) {
		this.iapHandler = iapHandler;
	}

	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);
		if (code == PurchaseCode.INIT_OK) {
			isInit = true;
		} else {
			iapHandler.obtainMessage(0, "初始化失败（" + code + "）").sendToTarget();
		}
	}

	public void onBillingFinish(int code, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + code);
		String result = code == PurchaseCode.ORDER_OK ? "订购结果：订购成功" : "订购结果：订购失败（" + code + "）";
		iapHandler.obtainMessage(0, result).sendToTarget();
	}
}
