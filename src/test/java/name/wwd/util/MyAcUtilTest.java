package name.wwd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.bangcle.acsdk.api.AcCheatingListener;
import com.bangcle.acsdk.api.AcScanAppsListener;
import com.bangcle.acsdk.api.CheatingItem;
import com.bangcle.acsdk.api.ProcessMonitorService;
import com.bangcle.acsdk.api.ScanRange;
import com.bangcle.acsdk.api.ScanType;
import com.bangcle.av.engine.impl.apkscan.ApkSignScanEngine;
import com.bangcle.similar.engine.SimilarEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.AntiCheatServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyAcUtilTest {
	// in assets/pk2svd
	static final String SPEEDER = "com.example.gamespeeder";
	static final String EDITOR = "com.example.memoryeditor";
	static final String PLAIN = "com.example.notes";
	static final String OTHER = "com.example.camera";

	Application app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		MyAcUtil.valueMap.clear();
		MyAcUtil.simHashList.clear();
		MyAcUtil.pHashList.clear();
		AntiCheatServer.reported.clear();
	}

	@After
	public void tearDown() {
		MyAcUtil.stopInstallMonitor(app);
		ApkSignScanEngine.flag(PLAIN, null);
		SimilarEngine.flag(OTHER, false);
	}

	void install(String pkg, String label, boolean system) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		pi.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(app.getPackageManager()).installPackage(pi);
	}

	static List<String> pkgs(List<CheatingItem> items) {
		List<String> list = new ArrayList<String>();
		for (CheatingItem item : items) {
			list.add(item.pkgName);
		}
		return list;
	}

	@Test
	public void scanOfAllAppsFindsABlacklistedAppReportsItAndTellsTheListener() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		@SuppressWarnings("unchecked")
		final List<CheatingItem>[] found = new List[1];
		AcScanAppsListener listener = new AcScanAppsListener() {
			public void ScanAppComplete(List<CheatingItem> infoList) {
				found[0] = infoList;
				done.countDown();
			}
		};
		// only this app visible: one placeholder, no scan
		List<CheatingItem> blocked = MyAcUtil.handleApps(app, ScanRange.ALL, ScanType.ALL, false);
		assertEquals(Arrays.asList("Unknown"), pkgs(blocked));

		install(PLAIN, "Notes", false);
		install(SPEEDER, "Speeder", false);
		MyAcUtil.scanApps(app, ScanRange.ALL, ScanType.ALL, listener);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		List<CheatingItem> items = found[0];
		assertEquals(Arrays.asList(SPEEDER), pkgs(items));
		assertEquals("Game Speeder", items.get(0).apkName);
		assertTrue(AntiCheatServer.reported.contains(SPEEDER));
		assertTrue(new File(app.getFilesDir(), "pk2svd").exists());
	}

	@Test
	public void thirdPartyScanSkipsSystemAppsAndRunningScanReadsTheProcesses() throws Exception {
		install(SPEEDER, "Speeder", true);
		install(EDITOR, "Editor", false);
		assertEquals(Arrays.asList(SPEEDER, EDITOR), pkgs(MyAcUtil.handleApps(app, ScanRange.ALL, ScanType.ALL, false)));
		assertEquals(Arrays.asList(EDITOR), pkgs(MyAcUtil.handleApps(app, ScanRange.THIRD, ScanType.ALL, false)));

		ActivityManager.RunningAppProcessInfo rap = new ActivityManager.RunningAppProcessInfo();
		rap.processName = SPEEDER;
		rap.pkgList = new String[] { app.getPackageName(), SPEEDER };
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(rap));
		List<CheatingItem> running = MyAcUtil.handleApps(app, ScanRange.RUNNING, ScanType.ALL, false);
		assertEquals(Arrays.asList(SPEEDER), pkgs(running));
		assertEquals("", running.get(0).filePath);
	}

	@Test
	public void signatureAndSimilarityPassesRunOnlyWhenTheBlacklistFindsNothing() throws Exception {
		install(PLAIN, "Notes", false);
		install(OTHER, "Camera", false);
		ApkSignScanEngine.flag(PLAIN, "Trojan.Sign");
		SimilarEngine.flag(OTHER, true);
		List<CheatingItem> items = MyAcUtil.handleApps(app, ScanRange.ALL, ScanType.ALL, false);
		assertEquals(Arrays.asList(PLAIN), pkgs(items));
		assertEquals("Trojan.Sign", items.get(0).details);
		assertEquals(Arrays.asList(OTHER), pkgs(MyAcUtil.handleApps(app, ScanRange.THIRD, ScanType.SIMSCAN, false)));

		install(EDITOR, "Editor", false);
		assertEquals(Arrays.asList(EDITOR), pkgs(MyAcUtil.handleApps(app, ScanRange.ALL, ScanType.ALL, false)));
	}

	@Test
	public void unreadableDataFileIsDeletedAndTheBundledOneUsedAgain() throws Exception {
		install(PLAIN, "Notes", false);
		install(SPEEDER, "Speeder", false);
		FileOutputStream out = app.openFileOutput("pk2svd", Context.MODE_PRIVATE);
		out.write("not json".getBytes("UTF-8"));
		out.close();
		assertTrue(MyAcUtil.handleApps(app, ScanRange.ALL, ScanType.ALL, false).isEmpty());
		assertFalse(new File(app.getFilesDir(), "pk2svd").exists());
		assertEquals(Arrays.asList(SPEEDER), pkgs(MyAcUtil.handleApps(app, ScanRange.ALL, ScanType.ALL, false)));
	}

	@Test
	public void installMonitorTellsItsListenerOfEachFlaggedNewPackageOnce() throws Exception {
		final List<CheatingItem> found = new ArrayList<CheatingItem>();
		MyAcUtil.startInstallMonitor(app, new AcCheatingListener() {
			public void findOne(CheatingItem item) {
				found.add(item);
			}
		});
		install(EDITOR, "Editor", false);
		install(PLAIN, "Notes", false);
		ApkSignScanEngine.flag(PLAIN, "Trojan.Sign");
		SimilarEngine.flag(PLAIN, true);
		try {
			for (String pkg : new String[] { EDITOR, OTHER, PLAIN }) {
				app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
			}
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			SimilarEngine.flag(PLAIN, false);
		}
		assertEquals(Arrays.asList(EDITOR, PLAIN), pkgs(found));
		assertEquals("Memory Editor", found.get(0).apkName);
		assertEquals("Trojan.Sign", found.get(1).details);
	}

	@Test
	public void processMonitorReportsARunningAppThatTheSignatureEngineFlagsAndChecksTheOthers() throws Exception {
		final List<CheatingItem> found = new ArrayList<CheatingItem>();
		install(EDITOR, "Editor", false);
		install(PLAIN, "Notes", false);
		ApkSignScanEngine.flag(PLAIN, "Trojan.Sign");
		List<ActivityManager.RunningAppProcessInfo> raps = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (String pkg : new String[] { EDITOR, PLAIN }) {
			ActivityManager.RunningAppProcessInfo rap = new ActivityManager.RunningAppProcessInfo();
			rap.processName = pkg;
			rap.pkgList = new String[] { pkg };
			raps.add(rap);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(raps);
		MyAcUtil.startProcessListener(app, new AcCheatingListener() {
			public void findOne(CheatingItem item) {
				found.add(item);
			}
		});
		ServiceController<ProcessMonitorService> monitor = Robolectric.buildService(ProcessMonitorService.class,
				shadowOf(app).getNextStartedService()).create();
		try {
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			MyAcUtil.stopProcessListener(app);
			monitor.destroy();
		}
		assertEquals(Arrays.asList(EDITOR, PLAIN), pkgs(found));
		// isVirus names the app by its label; the install check would give the virus name
		assertEquals("Notes", found.get(1).details);
		assertEquals(Arrays.asList(EDITOR, PLAIN), AntiCheatServer.reported);
	}

	@Test
	public void levelTwoOfCheckbangbangWarnsOfABlacklistedApp() throws Exception {
		install(EDITOR, "Editor", false);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LhzUtil.checkbangbang(activity, 2);
		AlertDialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertTrue(dialog.isShowing());
		String text = ((TextView) shadowOf(dialog).getView()).getText().toString();
		assertTrue(text, text.contains("Memory Editor") && text.contains(EDITOR));
	}
}
