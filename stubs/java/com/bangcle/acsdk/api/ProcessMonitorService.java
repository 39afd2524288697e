/*
 * Stand-in for the Bangcle anti-cheat SDK (com.bangcle.*), which is not served: only the members
 * that the app calls. While it runs, it looks at the running processes every few seconds and hands each
 * package not seen before to the caller set by setProcessCaller: to isVirus when the signature engine
 * flags it, else to findNewProcess.
 */
package com.bangcle.acsdk.api;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.bangcle.av.engine.ScanItem;
import com.bangcle.av.engine.impl.apkscan.ApkSignScanEngine;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProcessMonitorService extends Service {
	static final long PERIOD = 3000;
	private static NewProcessCaller caller;
	private final Set<String> seen = new HashSet<String>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> raps = am.getRunningAppProcesses();
			if (raps != null) {
				for (ActivityManager.RunningAppProcessInfo rap : raps) {
					for (String pkg : rap.pkgList) {
						NewProcessCaller c = caller;
						if (seen.add(pkg) && c != null) {
							if (flagged(pkg)) {
								c.isVirus(pkg);
							} else {
								c.findNewProcess(pkg);
							}
						}
					}
				}
			}
			handler.postDelayed(this, PERIOD);
		}
	};

	private boolean flagged(String pkg) {
		try {
			ScanItem item = new ScanItem(this, getPackageManager().getApplicationInfo(pkg, 0));
			return ApkSignScanEngine.getInstance(this).executeScan(this, item) == 1;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void setProcessCaller(NewProcessCaller newCaller) {
		caller = newCaller;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler.post(poll);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(poll);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
