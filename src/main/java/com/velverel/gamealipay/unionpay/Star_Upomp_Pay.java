package com.velverel.gamealipay.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动银联支付插件（随应用安装），交给它启动报文，结果回到 onActivityResult（extra "xml"）。
 */
public class Star_Upomp_Pay {
	static final String PLUGIN = "com.unionpay.upomp.lthj.plugin.ui.MainActivity";

	public void start_upomp_pay(Activity activity, String xml) throws Exception {
		Bundle bundle = new Bundle();
		bundle.putByteArray("xml", xml.getBytes("UTF-8"));
		bundle.putString("action_cmd", "cmd_pay_plugin");
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClassName(activity, PLUGIN);
		activity.startActivityForResult(intent, 1);
	}
}
