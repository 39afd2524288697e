/*
 * Stand-in for the Bangcle anti-cheat SDK (com.bangcle.*), which is not served: only the members
 * that the app calls. One app to scan: its name, package and path; a virus name once an engine flags it.
 */
package com.bangcle.av.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class ScanItem {
	private final String apkName;
	private final String pkgName;
	private final String filePath;
	private String virusName;

	public ScanItem(Context ctx, ApplicationInfo ai) {
		apkName = String.valueOf(ai.loadLabel(ctx.getPackageManager()));
		pkgName = ai.packageName;
		filePath = ai.sourceDir;
	}

	public String getApkName() {
		return apkName;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getVirusName() {
		return virusName;
	}

	public void setVirusName(String virusName) {
		this.virusName = virusName;
	}
}
