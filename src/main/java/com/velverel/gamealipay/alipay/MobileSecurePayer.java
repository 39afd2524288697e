package com.velverel.gamealipay.alipay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alipay.android.app.IAlixPay;

/**
 * 调用支付宝安全支付服务：绑定服务，交给它签好的订单，把它的结果发给 handler（what 为 myWhat）。
 */
public class MobileSecurePayer {
	static final String TAG = "MobileSecurePayer";
	final Object lock = new Object();
	IAlixPay mAlixPay = null;
	boolean mbPaying = false;

	private ServiceConnection mAlixPayConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			synchronized (lock) {
				mAlixPay = IAlixPay.Stub.asInterface(service);
				lock.notify();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mAlixPay = null;
		}
	};

	public boolean pay(final String strOrderInfo, final Handler callback, final int myWhat, final Activity activity) {
		if (mbPaying) {
			return false;
		}
		final Context context = activity.getApplicationContext();
		// 服务须以明确的组件绑定：按动作找到已安装的插件
		Intent intent = new Intent(IAlixPay.class.getName());
		ResolveInfo plugin = context.getPackageManager().resolveService(intent, 0);
		if (plugin == null) {
			return false;
		}
		intent.setClassName(plugin.serviceInfo.packageName, plugin.serviceInfo.name);
		if (!context.bindService(intent, mAlixPayConnection, Context.BIND_AUTO_CREATE)) {
			return false;
		}
		mbPaying = true;
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.what = myWhat;
				try {
					synchronized (lock) {
						while (mAlixPay == null) {
							lock.wait();
						}
					}
					msg.obj = mAlixPay.Pay(strOrderInfo);
					context.unbindService(mAlixPayConnection);
					mAlixPay = null;
				} catch (Exception e) {
					BaseHelper.log(TAG, e.toString());
					msg.obj = e.toString();
				}
				mbPaying = false;
				callback.sendMessage(msg);
			}
		}).start();
		return true;
	}
}
