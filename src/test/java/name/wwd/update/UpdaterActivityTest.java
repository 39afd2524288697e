package name.wwd.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velverel.dev.R;
import com.velverel.support.SupportContainer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import name.wwd.util.CommonUtil;
import name.wwd.util.HTTPWaiGua;
import name.wwd.util.LhzUtil;
import stubserver.GameServer;
import stubserver.StubServer;
import stubserver.SupportServer;

@RunWith(RobolectricTestRunner.class)
public class UpdaterActivityTest {
	Application app;
	byte[] installed;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		installed = FileUtils.readFileToByteArray(new File(app.getApplicationInfo().sourceDir));
		CommonUtil.deffer = false;
	}

	@After
	public void tearDown() {
		GameServer.withdraw();
	}

	/** Runs the looper and the background tasks until the app starts an activity. */
	static Intent nextStarted(Application app) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no activity started");
	}

	static AlertDialog nextDialog(AlertDialog last) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog != last && dialog.isShowing()) {
				return dialog;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no dialog shown");
	}

	@Test
	public void noUpdateReadsTheConfigStartsTheGameAndSavesTheServerList() throws Exception {
		Robolectric.buildActivity(UpdaterActivity.class).setup();
		Intent game = nextStarted(app);
		assertEquals("com.velverel.wwdz.WW14", game.getComponent().getClassName());
		assertEquals(app.getPackageName(), game.getComponent().getPackageName());
		assertTrue(LhzUtil.readserverTxt().contains(app.getPackageName()));
		assertTrue(CommonUtil.huodongUrl.endsWith("?deviceId=" + CommonUtil.myDiviceID));
		assertEquals(60, CommonUtil.rechargeBean.get(0).getDiamond());

		HTTPWaiGua config = HTTPWaiGua.getInstance();
		assertEquals(1, config.waiguaBean.scanLevel);
		assertTrue(config.waiguaBean.isMonitor);
		assertEquals(2, config.dangqian);
		assertEquals(Arrays.asList("变速齿轮", "八门神器"), Arrays.asList(config.blackStrs));
		assertEquals("com.velverel", config.whiteStrs[0]);
		assertEquals(SupportServer.start(), SupportContainer.getInstance().getPort());
	}

	@Test
	public void aFailingIndexShowsTheErrorDialogAndRetryAsksAgain() throws Exception {
		AlertDialog error = errorDialogWithout(CommonUtil.MastersIndex, "/index");
		assertTrue(shadowOf(error).getMessage().toString().contains("404"));
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("com.velverel.wwdz.WW14", nextStarted(app).getComponent().getClassName());
	}

	@Test
	public void aFailingConfigShowsTheErrorDialogAndRetryReadsIt() throws Exception {
		HTTPWaiGua.getInstance().dangqian = 0;
		AlertDialog error = errorDialogWithout(CommonUtil.WaiGuaUrls, "/waichecker");
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("com.velverel.wwdz.WW14", nextStarted(app).getComponent().getClassName());
		assertEquals(2, HTTPWaiGua.getInstance().dangqian);
	}

	/** Coming back to the screen while the update offer waits asks nothing again. */
	@Test
	public void comingBackWhileTheOfferWaitsChecksNothingAgain() throws Exception {
		GameServer.publish(1, installed);
		GameServer.publish(2, Arrays.copyOf(installed, installed.length + 1000));
		ActivityController<UpdaterActivity> screen = Robolectric.buildActivity(UpdaterActivity.class).setup();
		AlertDialog offer = nextDialog(null);
		screen.pause().resume();
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** A big download that is not the index's APK is not offered for install: the update is offered again. */
	@Test
	public void aPartDownloadedApkIsNotTakenForTheLatest() throws Exception {
		GameServer.publish(1, installed);
		GameServer.publish(2, Arrays.copyOf(installed, installed.length + 1000));
		RandomAccessFile part = new RandomAccessFile(new File(Environment.getExternalStorageDirectory(), UpdaterActivity.apkFileName), "rw");
		part.setLength(21 * 1024 * 1024);
		part.close();
		Robolectric.buildActivity(UpdaterActivity.class).setup();
		assertEquals(app.getString(R.string.mustupdate), shadowOf(nextDialog(null)).getTitle());
	}

	/**
	 * An update signed otherwise needs the plugin: it is copied into the app's own folder and handed to
	 * the installer to read; back from the installer, the check runs again.
	 */
	@Test
	public void thePluginIsInstalledFromTheAppsOwnFolder() throws Exception {
		GameServer.publish(1, installed);
		GameServer.publish(2, Arrays.copyOf(installed, installed.length + 1000), true, false);
		ActivityController<UpdaterActivity> screen = Robolectric.buildActivity(UpdaterActivity.class).setup();
		AlertDialog prompt = nextDialog(null);
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent install = nextStarted(app);
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertArrayEquals(IOUtils.toByteArray(app.getResources().openRawResource(R.raw.initerzhan)),
				IOUtils.toByteArray(app.getContentResolver().openInputStream(install.getData())));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "initerzhan.apk").exists());

		screen.pause().resume();
		nextDialog(prompt);
	}

	@Test
	public void aPatchFromTheInstalledVersionIsDownloadedAndMerged() throws Exception {
		byte[] latest = Arrays.copyOf(installed, installed.length + 1000);
		GameServer.publish(1, installed);
		GameServer.publish(2, latest);
		update(latest, true);
	}

	@Test
	public void aPatchFromAnotherVersionGivesTheFullApk() throws Exception {
		byte[] latest = Arrays.copyOf(installed, installed.length + 1000);
		GameServer.publish(1, installed);
		GameServer.publish(2, Arrays.copyOf(installed, installed.length + 10));
		GameServer.publish(3, latest);
		update(latest, false);
	}

	@Test
	public void cancellingAnOptionalUpdateStartsTheGame() throws Exception {
		GameServer.publish(1, installed);
		GameServer.publish(2, Arrays.copyOf(installed, installed.length + 1000), false, true);
		Robolectric.buildActivity(UpdaterActivity.class).setup();
		AlertDialog offer = nextDialog(null);
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		nextDialog(offer).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("com.velverel.wwdz.WW14", nextStarted(app).getComponent().getClassName());
	}

	/** The update dialog shows the size of the patch or the full APK, download asks once more, the service fetches that and installs. */
	/** Starts the updater with each of urls pointing at a missing path (part replaced), and gives its error dialog. */
	private static AlertDialog errorDialogWithout(String[] urls, String part) throws Exception {
		String[] kept = urls.clone();
		try {
			for (int i = 0; i < urls.length; i++) {
				urls[i] = kept[i].replace(part, "/gone");
			}
			Robolectric.buildActivity(UpdaterActivity.class).setup();
			return nextDialog(null);
		} finally {
			System.arraycopy(kept, 0, urls, 0, urls.length);
		}
	}

	private void update(byte[] latest, boolean patched) throws Exception {
		UpdaterActivity activity = Robolectric.buildActivity(UpdaterActivity.class).setup().get();
		AlertDialog offer = nextDialog(null);
		String sizeText = ((TextView) offer.findViewById(R.id.msg1)).getText().toString();
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		nextDialog(offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(UpdaterService.class, service).create().startCommand(0, 1);
		Intent install = nextStarted(app);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File apk = new File(Environment.getExternalStorageDirectory(), UpdaterActivity.apkFileName);
		assertEquals("file://" + apk.getAbsolutePath(), install.getDataString());
		assertArrayEquals(latest, FileUtils.readFileToByteArray(apk));
		long downloaded = patched ? new File(apk.getParentFile(), UpdaterActivity.patchFileName).length() : latest.length;
		assertTrue(sizeText, sizeText.startsWith("更新大小：" + UpdaterActivity.setFileSize(downloaded, 0)));
		ProgressBar progress = (ProgressBar) activity.findViewById(R.id.pbDownloading);
		assertEquals(downloaded, progress.getMax());
		assertEquals(progress.getMax(), progress.getProgress());
		assertEquals(app.getString(R.string.checked), ((TextView) activity.findViewById(R.id.tvTitle)).getText());
	}
}
