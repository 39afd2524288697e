package com.velverel.gamealipay.alipay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.alipay.android.app.IAlixPay;
import com.velverel.gamealipay.R;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * 检测支付宝安全支付服务（插件）是否已安装；未安装时提示安装应用自带的一份（assets/alipay_plugin.apk）。
 */
public class MobileSecurePayHelper {
	static final String TAG = "MobileSecurePayHelper";
	static final String PLUGIN_APK = "alipay_plugin.apk";
	Context mContext;

	public MobileSecurePayHelper(Context context) {
		this.mContext = context;
	}

	public boolean detectMobile_sp() {
		boolean isMobile_spExist = mContext.getPackageManager().resolveService(
				new Intent(IAlixPay.class.getName()), 0) != null;
		if (!isMobile_spExist) {
			final File apk = new File(mContext.getCacheDir(), "temp.apk");
			new AlertDialog.Builder(mContext).setIcon(R.drawable.infoicon)
					.setTitle(R.string.confirm_install_hint).setMessage(R.string.confirm_install)
					.setPositiveButton(R.string.Ensure, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (retrieveApkFromAssets(apk)) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
							}
						}
					}).setNegativeButton(R.string.Cancel, null).show();
		}
		return isMobile_spExist;
	}

	boolean retrieveApkFromAssets(File apk) {
		try {
			FileUtils.copyInputStreamToFile(mContext.getAssets().open(PLUGIN_APK), apk);
			return true;
		} catch (Exception e) {
			BaseHelper.log(TAG, e.toString());
			return false;
		}
	}
}
