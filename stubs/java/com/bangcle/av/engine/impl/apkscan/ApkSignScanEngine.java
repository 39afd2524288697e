/*
 * Stand-in for the Bangcle anti-cheat SDK (com.bangcle.*), which is not served: only the members
 * that the app calls. The signature engine, which has no served package: plain, it flags only the packages
 * that flag(...) names (none by default); executeScan answers 1 for those, 0 otherwise.
 */
package com.bangcle.av.engine.impl.apkscan;

import android.content.Context;

import com.bangcle.av.engine.ScanItem;

import java.util.HashMap;
import java.util.Map;

public class ApkSignScanEngine {
	private static ApkSignScanEngine instance;
	private static final Map<String, String> flagged = new HashMap<String, String>();

	public static synchronized ApkSignScanEngine getInstance(Context ctx) {
		if (instance == null) {
			instance = new ApkSignScanEngine();
		}
		return instance;
	}

	/** Flags a package with a virus name; a null name takes the flag off. */
	public static synchronized void flag(String pkgName, String virusName) {
		if (virusName == null) {
			flagged.remove(pkgName);
		} else {
			flagged.put(pkgName, virusName);
		}
	}

	public int executeScan(Context ctx, ScanItem item) {
		String virus;
		synchronized (ApkSignScanEngine.class) {
			virus = flagged.get(item.getPkgName());
		}
		if (virus == null) {
			return 0;
		}
		item.setVirusName(virus);
		return 1;
	}
}
