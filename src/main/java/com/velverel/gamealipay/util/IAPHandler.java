package com.velverel.gamealipay.util;

import android.os.Handler;
import android.os.Message;

import com.velverel.gamealipay.DioalogActivity;
import com.velverel.gamealipay.R;
import com.velverel.gamealipay.alipay.BaseHelper;

/**
 * 在支付页上显示移动 MM 计费的结果（msg.obj），并关闭等待框。
 */
public class IAPHandler extends Handler {
	private final DioalogActivity context;

	public IAPHandler(DioalogActivity context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		context.dismissProgressDialog();
		BaseHelper.showDialog(context, "提示", (String) msg.obj, R.drawable.infoicon);
	}
}
