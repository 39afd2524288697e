/*
 * Stand-in for the Bangcle anti-cheat SDK (com.bangcle.*), which is not served: only the members
 * that the app calls. One app as the similarity engine sees it.
 */
package com.bangcle.similar.engine;

public class AppInfo {
	private final String appLabel;
	private final String pkgName;
	private final String apkFile;

	AppInfo(String appLabel, String pkgName, String apkFile) {
		this.appLabel = appLabel;
		this.pkgName = pkgName;
		this.apkFile = apkFile;
	}

	public String getAppLabel() {
		return appLabel;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getApkFile() {
		return apkFile;
	}
}
