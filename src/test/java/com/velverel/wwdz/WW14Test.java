package com.velverel.wwdz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.velverel.dev.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import name.wwd.update.ProssActivity;
import name.wwd.update.RegActivity;
import name.wwd.update.UnPhoneActivity;
import name.wwd.update.UpdaterActivity;
import name.wwd.util.CommonUtil;
import name.wwd.util.LhzUtil;
import stubserver.GameServer;
import stubserver.StubServer;

/** The game screen, reached through the start: UpdaterActivity starts it after the config and the version index. */
@RunWith(RobolectricTestRunner.class)
public class WW14Test {
	Application app;
	ActivityController<WW14> game;

	@Before
	public void startTheGame() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StubServer.start();
		GameServer.withdraw();
		GameServer.records.clear();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000002");
		CommonUtil.isMain = false;
		Robolectric.buildActivity(UpdaterActivity.class).setup();
		game = Robolectric.buildActivity(WW14.class, next(WW14.class)).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void endTheGame() {
		game.pause().stop().destroy();
	}

	@Test
	public void showsTheToolWindowAndTheNoticeAndOpensTheLogin() throws Exception {
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals("公 告", ((TextView) notice.findViewById(R.id.dk_tv_title)).getText().toString());
		assertEquals(ProssActivity.class.getName(), next(ProssActivity.class).getComponent().getClassName());
	}

	@Test
	public void aLoginReachesTheNativeGameAndTheBackKeyHandsOnCancel() throws Exception {
		ProssActivity quick = Robolectric.buildActivity(ProssActivity.class, next(ProssActivity.class)).setup().get();
		quick.findViewById(R.id.dk_btn_quik).performClick();
		RegActivity reg = Robolectric.buildActivity(RegActivity.class, next(RegActivity.class)).setup().get();
		String thirdId = CommonUtil.myuserInfo.getMessage();
		((TextView) reg.findViewById(R.id.dk_account_input_edit_register)).setText("ww" + thirdId);
		((TextView) reg.findViewById(R.id.dk_pwd_input_edit_register)).setText("secret1");
		reg.findViewById(R.id.dk_btn_register_comm).performClick();
		Activity later = Robolectric.buildActivity(UnPhoneActivity.class, next(UnPhoneActivity.class)).setup().get();
		later.findViewById(R.id.dk_btn_bind_phone_later).performClick();
		game.pause().resume();
		assertEquals(thirdId, System.getProperty("javatoc.thirdlogincallback"));

		ProssActivity again = Robolectric.buildActivity(ProssActivity.class).setup().get();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.pause().resume();
		assertEquals("cancel", System.getProperty("javatoc.thirdlogincallback"));

		LhzUtil.logoutCocosxGame("logout");
		assertEquals("logout", System.getProperty("javatoc.thirdlogincallback"));
		LhzUtil.startCocosxGame(game.get());
		assertEquals("cancel", System.getProperty("javatoc.thirdlogincallback"));
	}

	@Test
	public void aBlacklistedAppIsWarnedAndRecordedUnlessWhitelisted() throws Exception {
		install("com.tencent.helper", "八门神器");
		game.pause().resume();
		AlertDialog none = waitForDialog();
		assertTrue(none == null || !none.isShowing());
		waitForRecord("/config/monitor", "<八门神器-com.tencent.helper>");

		install("com.cheat.speed", "变速齿轮");
		game.pause().resume();
		AlertDialog warning = waitForDialog();
		assertTrue(warning.isShowing());
		assertTrue(((TextView) shadowOf(warning).getView()).getText().toString().contains("com.cheat.speed"));
		waitForRecord("/config/addCheatRecord", "packName=com.cheat.speed");
		assertFalse(GameServer.records.toString().contains("packName=com.tencent.helper"));
	}

	private void install(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Runs the looper and the background work until the app starts the given screen. */
	private Intent next(Class<?> screen) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null && intent.getComponent().getClassName().equals(screen.getName())) {
				return intent;
			}
			Thread.sleep(20);
		}
		throw new AssertionError(screen.getName() + " not started");
	}

	private static AlertDialog waitForDialog() throws Exception {
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void waitForRecord(String path, String part) throws Exception {
		for (int i = 0; i < 500; i++) {
			for (String record : GameServer.records) {
				if (record.startsWith(path) && record.contains(part)) {
					return;
				}
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError(part + " not posted to " + path);
	}
}
