package com.velverel.initerzhan.jiaoming;

import android.content.Context;
import android.content.pm.PackageManager;

import com.velverel.initerzhan.bean.VelverelGameversion;

public class SystemHelper {
	/** 已安装的这个包的 APK 文件；没装时为 null */
	public static String getApkFilePath(Context context, VelverelGameversion version) {
		try {
			return context.getPackageManager().getApplicationInfo(version.getPackageName(), 0).sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
