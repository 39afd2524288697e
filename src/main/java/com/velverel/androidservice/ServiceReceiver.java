package com.velverel.androidservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 游戏界面注册的亮屏、灭屏、解锁、开机广播的接收者（LhzUtil.startNoti）。
 */
public class ServiceReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("ServiceReceiver", "onReceive " + intent.getAction());
	}
}
