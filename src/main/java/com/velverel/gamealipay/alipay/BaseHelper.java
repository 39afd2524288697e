package com.velverel.gamealipay.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.velverel.gamealipay.DioalogActivity;
import com.velverel.gamealipay.R;

/**
 * 支付宝支付用到的提示框、进度框与日志。
 */
public class BaseHelper {

	public static void showDialog(Activity context, String strTitle, String strText, int icon) {
		AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
		tDialog.setIcon(icon);
		tDialog.setTitle(strTitle);
		tDialog.setMessage(strText);
		tDialog.setPositiveButton(R.string.Ensure, null);
		tDialog.show();
	}

	/** 进度框；取消时按返回键处理（关闭支付页） */
	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(new DioalogActivity.AlixOnCancelListener((Activity) context));
		dialog.show();
		return dialog;
	}

	public static void log(String tag, String info) {
		Log.d(tag, info);
	}
}
