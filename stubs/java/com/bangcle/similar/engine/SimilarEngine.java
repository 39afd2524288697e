/*
 * Stand-in for the Bangcle anti-cheat SDK (com.bangcle.*), which is not served: only the members
 * that the app calls. The similarity engine, which has no served package: plain, it takes no hashes of its
 * own and finds similar only the packages that flag(...) names (none by default).
 */
package com.bangcle.similar.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SimilarEngine {
	public static List<AppInfo> mlistAppInfo = new ArrayList<AppInfo>();
	private static final Set<String> flagged = new HashSet<String>();

	/** Flags a package as similar to a listed one, or takes the flag off. */
	public static synchronized void flag(String pkgName, boolean similar) {
		if (similar) {
			flagged.add(pkgName);
		} else {
			flagged.remove(pkgName);
		}
	}

	/** The real engine readies its hashing tool here; the stand-in has none. */
	public static void initShashCmd(Context ctx) {
	}

	public static void queryAppInfo(Context ctx, List<ApplicationInfo> apps) {
		PackageManager pm = ctx.getPackageManager();
		List<AppInfo> list = new ArrayList<AppInfo>();
		for (ApplicationInfo ai : apps) {
			list.add(getAppInfo(ctx, ai, pm));
		}
		mlistAppInfo = list;
	}

	public static AppInfo getAppInfo(Context ctx, ApplicationInfo ai, PackageManager pm) {
		return new AppInfo(String.valueOf(ai.loadLabel(pm)), ai.packageName, ai.sourceDir);
	}

	public static synchronized boolean isSimilar(AppInfo ai, Set<String> simHashs, Set<String> pHashs) {
		return flagged.contains(ai.getPkgName());
	}
}
