/*
 * Stand-in for the Bangcle anti-cheat SDK (com.bangcle.*), which is not served: only the members
 * that the app calls. One app that a scan flagged.
 */
package com.bangcle.acsdk.api;

public class CheatingItem {
	public String apkName;
	public String pkgName;
	public String filePath;
	public String details;
}
