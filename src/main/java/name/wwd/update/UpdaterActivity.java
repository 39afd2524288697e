/*
 * Runs the startup update check for the game. On each resume that is not already checking, it
 * sends the device id to the WaiGuaUrls endpoints. A 200 reply is handed to HTTPWaiGua, and then
 * the activity either resumes an interrupted update, requests the client index, or goes straight
 * to the game when there is no network. ClientIndexTask parses the index into ClientIndex and
 * chooses between launching an external helper app, installing a bundled helper APK, offering an
 * already downloaded APK, showing a download dialog sized for a patch or a full package, or
 * starting the game. Downloads start as UpdaterService, and progress and status broadcasts come
 * back through receivers registered in onCreate; shared state sits in static CommonUtil and
 * ClientIndex fields and in the checking flag.
 */
package name.wwd.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velverel.dev.R;
import com.velverel.initerzhan.bean.VelverelGameversion;
import com.velverel.initerzhan.jiaoming.DiffTool;
import com.velverel.initerzhan.jiaoming.SystemHelper;
import com.velverel.support.SupportContainer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import name.wwd.util.CommonUtil;
import name.wwd.util.DataProvider;
import name.wwd.util.DoGetTask;
import name.wwd.util.HTTPWaiGua;
import name.wwd.util.LhzUtil;

import org.json.JSONException;

public class UpdaterActivity extends Activity {
	/**
	 * Starts true and is cleared in onPause, in onDestroy and by every progress broadcast that
	 * reports an unfinished download.
	 */
	boolean isrungame = true;

	String velverelChannel = "local";

	protected RelativeLayout rlUpdater;
	protected RelativeLayout rlDownloading;
	protected TextView tvTitle;
	protected ProgressBar pbDownloading;
	PackageInfo myinfo;
	ImageView egamelogo;

	/**
	 * Broadcast action for download progress; the UpdaterReceiver registered in onCreate filters
	 * on it.
	 */
	public static final String UPDATER_SERVICE = "WWD_UPDATER_SERVICE";
	/**
	 * Patch and full APK names at the external storage root; hasLocalLatest checks the APK, while
	 * startGame and the re-download button delete both files.
	 */
	public static final String patchFileName = "erzhanqianxian.patch";
	public static final String apkFileName = "erzhanqianxian.apk";

	/**
	 * First request of every check, which sends only the device id; its result decides whether the
	 * version check runs at all.
	 */
	private final class WaiguaTask extends DoGetTask {
		public WaiguaTask(String[] uri, Map<String, String> httpParams) {
			super(uri, httpParams);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object[] objects) {
			super.onPostExecute(objects);
			// A retry from showErrorDialog ends here, so the earlier error dialog is dismissed
			// before a new outcome is shown.
			if (mydialog != null) {
				mydialog.dismiss();
				mydialog = null;
			}
			// The result is expected as {Integer status, String body}; any other shape shows the
			// generic error text, and a non-200 status shows the body itself as the message.
			if (objects != null && objects.length == 2 && objects[1] != null) {
				if (((Integer) objects[0]).intValue() == 200)// 取得数据成功
				{
					HTTPWaiGua.getInstance().traJsonnew((String) objects[1]);
					SupportContainer.getInstance().setPackageName(myinfo.packageName);

					try {
						// With network available, an update left in progress skips the index
						// request and restarts the download as mandatory; without network the game
						// is launched, which also deletes any downloaded files.
						if (UpdaterContext.isNetworkAvailable(UpdaterActivity.this)) {
							System.out.println("---network is available---");
							if (ClientIndex.isUpdating) {
								System.out.println("---continue to the last update---");
								// 继续上次下载
								startUpdate(true);
							} else {
								onClientIndex();
							}

						} else {
							startGame();
						}

					} catch (Exception e) {

					}

				} else// 取得数据失败
				{
					showErrorDialog((String) objects[1]);
				}
			} else// 取得数据失败
			{
				showErrorDialog(getString(R.string.error));
			}
		}
	}

	/**
	 * Second request: fetches the client index and turns it into exactly one next step for the
	 * user.
	 */
	private final class ClientIndexTask extends DoGetTask {
		public ClientIndexTask(String[] uris, Map<String, String> httpParams) {
			super(uris, httpParams);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tvTitle.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object[] objects) {
			super.onPostExecute(objects);
			LhzUtil.closeDialog();
			if (objects != null && objects.length == 2 && objects[1] != null) {
				if (((Integer) objects[0]).intValue() == 200)// 取得数据成功
				{
					String json = (String) objects[1];
					try {
						// initInstance fills the static ClientIndex fields read below and by
						// starterzhan; a parse failure shows the generic error and stops here.
						ClientIndex.initInstance(json);
					} catch (JSONException e) {
						showErrorDialog(getString(R.string.error));
						e.printStackTrace();
						return;
					}
					Log.e("1111111", "json" + json);

					// 判断 apk 是否需要更新
					if (ClientIndex.updateContent.needUpdate)// 需要更新
					{
						// When isoldMd5 is false, an installed helper app newer than versionCode
						// 19 takes over the update; otherwise the bundled helper APK is offered
						// for install.
						if (!ClientIndex.isoldMd5) {
							final PackageInfo initPackageInfo = LhzUtil.hasInitApk(UpdaterActivity.this);

							if (initPackageInfo != null && initPackageInfo.versionCode > 19) {
								final Intent intent = new Intent();
								intent.setComponent(new ComponentName("com.velverel.initerzhan",
										"com.velverel.initerzhan.InitActivity"));
								startActivity(intent);
								finish();
							} else {
								final TextView mtv = new TextView(UpdaterActivity.this);
								mtv.setText("需要安装二战前线服务插件\n(无需流量)");
								mtv.setTextColor(Color.RED);
								mtv.setTextSize(16);

								final AlertDialog.Builder dialog = new AlertDialog.Builder(UpdaterActivity.this);

								dialog.setIcon(android.R.drawable.btn_star);
								dialog.setView(mtv);

								dialog.setTitle("重要提示");
								dialog.setNegativeButton("安  装", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface Dialog, int which) {
										Dialog.dismiss();
										// Clearing checking lets the next onResume, for example on
										// return from the package installer, run the whole check
										// again.
										checking = false;
										if (LhzUtil.copyApkFromRaw(UpdaterActivity.this,
												getFilesDir().getAbsolutePath()
														+ "/initerzhan.apk")) {
											final Intent intent = new Intent(Intent.ACTION_VIEW);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
											intent.setDataAndType(
													Uri.parse("content://" + getPackageName()
															+ ".apk/initerzhan.apk"),
													"application/vnd.android.package-archive");
											startActivity(intent);
										}
									}
								}).create();
								dialog.setCancelable(false);
								dialog.show();
							}
						} else {
							System.out.println("---has network latest---");
							// A signature mismatch goes through deleHandler message 0, the same
							// helper-app route that DelReceiver can trigger.
							if (!ClientIndex.updateContent.apkSignatureSame) {
								deleHandler.sendEmptyMessage(0);
							} else {
								if (hasLocalLatest())// 本地有更新的APK
								{
									System.out.println("---has local latest---");
									showInstallDialog();

								} else// 本地有没有更新的APK
								{
									LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									@SuppressLint("InflateParams")
									LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog, null);
									// 判断是否属于补丁包
									if (CommonUtil.hasInitApk(UpdaterActivity.this, CommonUtil.mtitaGameversion)) {
										String oldAPKPath = SystemHelper.getApkFilePath(UpdaterActivity.this,
												CommonUtil.mtitaGameversion);
										if (oldAPKPath != null) {
											String nowApkmd5 = DiffTool.getMD5(new File(oldAPKPath));
											String oldApkmd5 = ClientIndex.updateContent.oldApkMd5;
											if (!oldApkmd5.equals(nowApkmd5)) {
												CommonUtil.deffer = true;
											}
										}
									} else {
										CommonUtil.deffer = true;
									}

									TextView msg = (TextView) layout.findViewById(R.id.msg);
									// The struck-through size is formatted with max 3, so it
									// always shows megabytes plus 3; e.g. 512000 bytes gives 0.488
									// + 3, shown as "3.49M".
									if (ClientIndex.updateContent.apkSize > 0) {
										String oldsize = getString(R.string.oldsize);
										msg.setText(oldsize + setFileSize(ClientIndex.updateContent.apkSize, 3));
									}
									TextView msg1 = (TextView) layout.findViewById(R.id.msg1);

									// 补丁
									if (ClientIndex.updateContent.patchSize > 0
											&& ClientIndex.updateContent.usingDiffPatch && !CommonUtil.deffer
											&& (ClientIndex.updateContent.patchedApkVersionCode == CommonUtil.mtitaGameversion
													.getVersionCode())) {
										String newsize = getString(R.string.newsize);
										msg1.setText(newsize
												+ setFileSize(ClientIndex.updateContent.patchSize, 0) + "\n");
									} else // 全量包
									{
										if (ClientIndex.updateContent.apkSize > 0) {
											String newsize = getString(R.string.newsize);
											msg1.setText(newsize + setFileSize(ClientIndex.updateContent.apkSize, 0)
													+ "\n");
										}
									}
									msg.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
									// The positive button is labelled cancel and closes the
									// activity; the negative button downloads, prompting first
									// unless mustUpdate is set and Wi-Fi is up.
									Dialog dialog = new AlertDialog.Builder(UpdaterActivity.this)
											.setIcon(android.R.drawable.btn_star)
											.setTitle(getString(R.string.mustupdate)).setView(layout)
											.setPositiveButton(getString(R.string.cancel),
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															finish();
														}
													})
											.setNegativeButton(getString(R.string.download),
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															startUpdate(ClientIndex.updateContent.mustUpdate);
														}
													}).create();// 创建
									dialog.setCancelable(false);
									dialog.show();

								}
							}
						}
					} else// 不需要更新
					{
						System.out.println("---has no network latest---");
						// No update needed: checkApp only calls startGame.
						checkApp();
					}
				} else// 取得数据失败
				{
					showErrorDialog((String) objects[1]);
				}
			} else// 取得数据失败
			{
				showErrorDialog(getString(R.string.error));
			}
		}
	}

	// 接收 service 传回的更新进度，并更新 UI
	private class UpdaterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing fileSize extra defaults to Integer.MAX_VALUE, which keeps the percent
			// computation away from a division by zero; both longs are narrowed to int for the
			// progress bar.
			long fileSize = intent.getLongExtra("fileSize", Integer.MAX_VALUE);
			long hasReadedSize = intent.getLongExtra("hasReadedSize", 0);
			showUpdateProgress((int) hasReadedSize, (int) fileSize);
		}
	}

	File ExternalStorageDir;

	/**
	 * Caches the external storage root for hasLocalLatest; onCreate calls it before any check can
	 * reach that method.
	 */
	private void getInfo() {
		ExternalStorageDir = Environment.getExternalStorageDirectory();
	}

	/**
	 * One builder is reused by every showUpdateDialog call, and each call overwrites its title,
	 * view and listeners before show.
	 */
	AlertDialog.Builder updateDialog = null;

	/**
	 * A mandatory update on Wi-Fi starts the service without asking; a mandatory update without
	 * Wi-Fi, and any optional update, first asks through showUpdateDialog.
	 */
	private void startUpdate(final boolean isNecessary) {
		if (isNecessary)// 强制更新
		{
			if (UpdaterContext.isWIFIAvailable(UpdaterActivity.this))// Wi-Fi可用，直接更新
			{
				Intent intentService = new Intent(UpdaterActivity.this, UpdaterService.class);
				startService(intentService);
			} else // Wi-Fi不可用，提示用户是否更新
			{
				showUpdateDialog(isNecessary, ClientIndex.updateContent.instrunciton);
			}
		} else// 不强制更新
		{
			showUpdateDialog(isNecessary, ClientIndex.updateContent.instrunciton);
		}
	}

	/**
	 * Error dialog from showErrorDialog, kept so WaiguaTask can dismiss it when a retry finishes.
	 */
	AlertDialog mydialog;

	// 提示用是否更新
	private void showUpdateDialog(final boolean isNecessary, final String instrunciton) {
		if (updateDialog == null) {
			updateDialog = new AlertDialog.Builder(UpdaterActivity.this);
		}
		updateDialog.setTitle(getString(R.string.warnning));
		updateDialog.setIcon(android.R.drawable.btn_star);
		TextView mtv = new TextView(UpdaterActivity.this);
		mtv.setTextColor(Color.RED);
		mtv.setTextSize(20);
		if (isNecessary) {
			mtv.setText(instrunciton + "\n" + getString(R.string.canntpass) + "\n");
		} else {
			mtv.setText(instrunciton + "\n" + getString(R.string.canpass) + "\n");
		}
		updateDialog.setView(mtv);
		OnClickListener cancelListener = new OnClickListener()// 取消按钮监听器
		{
			// Declining a mandatory update closes the activity; declining an optional one
			// continues to the game.
			public void onClick(DialogInterface dialog, int which) {
				if (isNecessary) {
					dialog.dismiss();
					finish();
				} else {
					checkApp();
				}
			}
		};
		updateDialog.setNegativeButton(getString(R.string.cancel), cancelListener);
		OnClickListener confirmListener = new OnClickListener()// 确定按钮监听器
		{
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intentService = new Intent(UpdaterActivity.this, UpdaterService.class);
				startService(intentService);
			}
		};
		updateDialog.setPositiveButton(getString(R.string.download), confirmListener);
		updateDialog.setCancelable(false);
		updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		updateDialog.show();
	}

	// 提示用户是否安装
	private void showInstallDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(UpdaterActivity.this);

		dialog.setIcon(android.R.drawable.btn_star);
		dialog.setTitle("本地存在二战前线安装包");

		// 重新下载
		dialog.setPositiveButton("重新下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface Dialog, int which) {
				Dialog.dismiss();
				if (UpdaterContext.isExternalStorageAvailable()) {
					ExternalStorageDir = Environment.getExternalStorageDirectory();
					// 删除已下载好的安装包
					String archiveFilePath = ExternalStorageDir + File.separator + apkFileName;
					File archiveFile = new File(archiveFilePath);
					if (archiveFile.exists()) {
						archiveFile.delete();
					}

					// 删除已下载好的补丁文件
					archiveFilePath = ExternalStorageDir + File.separator + patchFileName;
					File archiveFile1 = new File(archiveFilePath);
					if (archiveFile1.exists()) {
						archiveFile1.delete();
					}
				}

				// 自动启动此activity,重新下载
				finish();
				Intent intent = new Intent(UpdaterActivity.this, name.wwd.update.UpdaterActivity.class);
				startActivity(intent);
			}
		});

		// 安装
		dialog.setNegativeButton("立即安装", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface Dialog, int which) {
				Dialog.dismiss();
				checking = false;
				if (CommonUtil.hasInitApk(UpdaterActivity.this, CommonUtil.mtitaGameversion)) {
					if (ClientIndex.updateContent.apkSignatureSame) {
						UpdaterContext.openAPKFileIntent(UpdaterActivity.this);
					} else {
						isdelete = false;
						deleHandler.sendEmptyMessage(0);

					}
				} else {
					UpdaterContext.openAPKFileIntent(UpdaterActivity.this);

				}
			}
		}).create();

		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Converts bytes to megabytes and adds max; if the sum is under 1 it falls back to kilobytes
	 * without max. E.g. 300000 bytes with max 0 gives 0.286, so the result is 300000/1024, shown
	 * as "292.97KB". "###.##" keeps at most two decimals.
	 */
	public static String setFileSize(long size, float max) {
		String result = "";

		DecimalFormat df = new DecimalFormat("###.##");
		float f = ((float) size) / (1024 * 1024) + max;
		if (f < 1.0) {
			float f2 = ((float) size) / 1024;
			result = df.format(f2) + "KB";
		} else {
			result = df.format(f) + "M";
		}
		return result;
	}

	/**
	 * Sends source, package, versionCode, device id and the installed APK's MD5; oldMd5 stays
	 * empty when the path lookup or the hashing throws.
	 */
	private void onClientIndex() {
		Map<String, String> httpParams = new HashMap<String, String>();

		httpParams.put("source", "android");
		httpParams.put("channlePackageName", CommonUtil.mtitaGameversion.getPackageName());
		httpParams.put("versionCode", Integer.toString(CommonUtil.mtitaGameversion.getVersionCode()));
		httpParams.put("deviceToken", "" + CommonUtil.myDiviceID);
		String oldMd5 = "";
		try {
			String oldAPKPath = SystemHelper.getApkFilePath(UpdaterActivity.this, CommonUtil.mtitaGameversion);
			File file = new File(oldAPKPath);
			oldMd5 = LhzUtil.getFileMD5(file);
			Log.e("oldMd5", "oldMd5:" + oldMd5);
		} catch (Exception e) {

		}
		httpParams.put("oldMd5", "" + oldMd5);

		new ClientIndexTask(CommonUtil.MastersIndex, httpParams).execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_updater);
		super.onCreate(savedInstanceState);
		CommonUtil.isOpen = true;

		rlUpdater = (RelativeLayout) findViewById(R.id.rlUpdater);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The derived device id is sent as deviceId by both WaiguaTask and onClientIndex and is
		// appended to the activity URL in starterzhan.
		CommonUtil.myDiviceID = LhzUtil.getdeviceId(this, telephonyManager.getDeviceId());
		egamelogo = (ImageView) findViewById(R.id.egamelogo);

		egamelogo.setImageBitmap(CommonUtil.getImageFromAssetsFile(this, "loading.jpg"));

		try {

			Log.e("myDiviceID", "myDiviceID:" + CommonUtil.myDiviceID);
			// The IMSI read is wrapped in try because TelephonyManager can throw, for example
			// without the phone-state permission.
			TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			CommonUtil.myIMSI = telManager.getSubscriberId();

			Log.e("imsiString", "imsiString:" + CommonUtil.myIMSI);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			myinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Stores "versionCode:packageName"; the retry button in starterzhan parses this text
			// and rewrites it.
			LhzUtil.saveTxt(this, myinfo.versionCode + ":" + myinfo.packageName);
			// The shared version object is created once per process and then refreshed with this
			// package's versionCode and name.
			if (CommonUtil.mtitaGameversion == null) {
				CommonUtil.mtitaGameversion = new VelverelGameversion();
			}
			CommonUtil.mtitaGameversion.setVersionCode(myinfo.versionCode);
			CommonUtil.mtitaGameversion.setPackageName(myinfo.packageName);

		} catch (Exception e) {
			e.printStackTrace();
		}

		initView();
		getInfo();
		// Registration lets starterzhan close every registered activity once the game activity has
		// started.
		LoginMyApplication.getInstance().addActivity(this);

		mUpdaterReceiver = new UpdaterReceiver();
		IntentFilter mFilter = new IntentFilter(UPDATER_SERVICE);
		registerReceiver(mUpdaterReceiver, mFilter);

		delReceiver = new DelReceiver();
		IntentFilter mFilter1 = new IntentFilter(DEL_SERVICE);
		registerReceiver(delReceiver, mFilter1);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityChange, filter);

		tvTitle.setText("");

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		isrungame = false;

	}

	// 检查进行中、它的对话框在等用户或在下载时为 true，回到界面不再检查；交给别的程序或下载结束后清除
	boolean checking = false;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		if (!checking) {
			checking = true;
			startWaiguaTask();
		}
	}

	// 取外挂检测配置，取得后接着检查版本
	private void startWaiguaTask() {
		Map<String, String> waiguaHashMap = new HashMap<String, String>();
		waiguaHashMap.put("deviceId", CommonUtil.myDiviceID);
		new WaiguaTask(CommonUtil.WaiGuaUrls, waiguaHashMap).execute();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		isrungame = false;
		LhzUtil.closeDialog();
		unregisterReceiver(delReceiver);
		unregisterReceiver(mUpdaterReceiver);
		unregisterReceiver(connectivityChange);
	}

	private void initView() {
		rlUpdater = (RelativeLayout) findViewById(R.id.rlUpdater);
		rlDownloading = (RelativeLayout) findViewById(R.id.rlDownloading);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		pbDownloading = (ProgressBar) findViewById(R.id.pbDownloading);
	}

	/**
	 * Counts failed reads of the saved server list: the first two failures rerun the check, and
	 * the third (indexload 3) shows a toast and closes.
	 */
	int indexload = 0;

	/**
	 * Saves the index's server items and reads them back. On success it publishes loadUrl plus the
	 * device id as huodongUrl, launches a fixed activity in the given package and closes all
	 * registered activities.
	 */
	void starterzhan(String pagename) {

		LhzUtil.saveserverTxt(ClientIndex.getServerItems());
		if (LhzUtil.readserverTxt() == null) {
			indexload++;
			if (indexload > 2) {
				Toast.makeText(this, "获取服务器信息失败，请稍好再试！", Toast.LENGTH_LONG).show();
				finish();
			} else {

				startWaiguaTask();
			}

		} else {

			try {
				String url = ClientIndex.loadUrl + "?deviceId=" + CommonUtil.myDiviceID;
				CommonUtil.huodongUrl = url;

				final Intent intent = new Intent("myaction");
				intent.setComponent(new ComponentName(pagename, "com.velverel.wwdz.WW14"));
				startActivity(intent);

				LoginMyApplication.getInstance().finishAllActivity();

				overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);

			} catch (Exception e1) {
				// If starting the activity throws, the activity simply closes when
				// hasInitApkHashMap finds entries; otherwise the user may uninstall or retry.
				if (CommonUtil.hasInitApkHashMap(UpdaterActivity.this).size() > 0) {
					finish();
				} else {
					final AlertDialog.Builder dialog = new AlertDialog.Builder(UpdaterActivity.this);
					dialog.setTitle(getString(R.string.warnning));
					dialog.setIcon(android.R.drawable.btn_star);
					final TextView mtv = new TextView(UpdaterActivity.this);
					mtv.setText(getString(R.string.nextstep));
					mtv.setTextColor(Color.RED);
					mtv.setTextSize(20);
					dialog.setView(mtv);
					OnClickListener cancelListener = new OnClickListener()// 卸载按钮监听器
					{
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							checking = false;
							Uri packageUri = Uri.parse("package:" + getPackageName());
							Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
							startActivity(intent);

						}
					};
					dialog.setPositiveButton(getString(R.string.uninstall), cancelListener);// 设置确定按钮
					OnClickListener confirmListener = new OnClickListener()// 重试按钮监听器
					{
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							checking = false;
							// Retry decrements the stored versionCode, e.g. "35:pkg" becomes
							// "34:pkg". Clearing checking lets the next onResume run the check
							// again.
							String redpaString = LhzUtil.readTxt(UpdaterActivity.this);
							LhzUtil.saveTxt(UpdaterActivity.this,
									(Integer.parseInt(redpaString.split(":")[0]) - 1) + ":"
											+ redpaString.split(":")[1]);

						}
					};
					dialog.setNegativeButton(getString(R.string.again), confirmListener);// 设置取消按钮

					dialog.show();
				}

			}
		}
	}

	// 提示用户出错原因
	private void showErrorDialog(String message) {
		DataProvider.getInstance().deletErrorFile(this);
		AlertDialog.Builder dialog = new AlertDialog.Builder(UpdaterActivity.this);
		dialog.setTitle(getString(R.string.warnning));
		dialog.setIcon(android.R.drawable.btn_star);
		TextView mtv = new TextView(UpdaterActivity.this);
		mtv.setTextColor(Color.RED);
		mtv.setTextSize(20);
		mtv.setText(message + "");
		dialog.setView(mtv);
		dialog.setMessage(message);
		OnClickListener cancelListener = new OnClickListener()// 取消按钮监听器
		{
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mydialog = null;
				finish();
			}
		};
		dialog.setNegativeButton(getString(R.string.exit), cancelListener);// 设置取消按钮
		OnClickListener confirmListener = new OnClickListener()// 确定按钮监听器
		{
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startWaiguaTask();

			}
		};
		dialog.setPositiveButton(getString(R.string.again), confirmListener);// 设置确定按钮
		dialog.setCancelable(false);
		mydialog = dialog.show();
	}

	String percentStr = "";

	/**
	 * The file counts as latest if it is larger than 20 MiB (20971520 bytes) and exactly matches
	 * apkSize. Otherwise it counts only if it parses as the same package with a higher
	 * versionCode, e.g. 12 against installed 11; an archive that cannot be parsed returns false.
	 */
	private boolean hasLocalLatest() {
		boolean hasLatest = false;
		System.out.println("check has local latest APK");
		String archiveFilePath = ExternalStorageDir + File.separator + apkFileName;
		File archiveFile = new File(archiveFilePath);
		if (archiveFile.exists()) {
			long fileLeth = archiveFile.length();
			if (fileLeth > 20 * 1024 * 1024 && fileLeth == ClientIndex.updateContent.apkSize) {
				hasLatest = true;
			} else {
				PackageInfo pInfo = null;
				try {
					pInfo = getPackageManager().getPackageArchiveInfo(archiveFilePath, PackageManager.GET_CONFIGURATIONS);
					if (pInfo == null) {
						return hasLatest;
					}
				} catch (Exception e) {
					return hasLatest;
				}
				String aFilePName = pInfo.packageName;
				System.out.println("aFilePName：" + aFilePName);
				int aFileVCode = pInfo.versionCode;
				System.out.println("aFileVCode：" + aFileVCode);

				if (aFilePName != null && aFilePName.equals(CommonUtil.mtitaGameversion.getPackageName())
						&& (aFileVCode > CommonUtil.mtitaGameversion.getVersionCode())) {
					System.out.println("has local APK");
					hasLatest = true;
				}
			}
		}

		return hasLatest;
	}

	private void checkApp() {
		startGame();
	}

	/**
	 * When the sizes are equal, only the bars update and the text keeps the last percent. E.g.
	 * 5242880 of 20971520 gives 0.25, shown as "25.00%".
	 */
	private void showUpdateProgress(int hasReadedSize, int fileSize) {
		if (fileSize != hasReadedSize) {
			isrungame = false;
			float percent = ((float) hasReadedSize) / fileSize;
			percentStr = new DecimalFormat("0.00%").format(percent);
			tvTitle.setText(getString(R.string.downloading) + "(" + percentStr + ")");
		}
		rlDownloading.setVisibility(View.VISIBLE);
		pbDownloading.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.VISIBLE);
		pbDownloading.setMax(fileSize);
		pbDownloading.setProgress(hasReadedSize);
	}

	/**
	 * Removes leftover APK and patch files when external storage is available, then hands off to
	 * starterzhan with this app's package name.
	 */
	private void startGame() {
		if (UpdaterContext.isExternalStorageAvailable()) {
			ExternalStorageDir = Environment.getExternalStorageDirectory();
			// 删除已下载好的安装包
			String archiveFilePath = ExternalStorageDir + File.separator + apkFileName;
			File archiveFile = new File(archiveFilePath);
			if (archiveFile.exists()) {
				archiveFile.delete();
			}

			// 删除已下载好的补丁文件
			archiveFilePath = ExternalStorageDir + File.separator + patchFileName;
			File archiveFile1 = new File(archiveFilePath);
			if (archiveFile1.exists()) {
				archiveFile1.delete();
			}
		}
		starterzhan(CommonUtil.mtitaGameversion.getPackageName());

	}

	String tStr = "";
	int index = 0;
	boolean isdelete = true;

	/**
	 * Appends index % 4 dots to tStr, shows it and then clears it; message 1 sets index to 0, so
	 * only the checked text appears.
	 */
	public void showText() {
		for (int i = 0; i < (index % 4); i++) {
			tStr += ".";
		}

		tvTitle.setText(tStr);
		tStr = "";
	}

	/**
	 * Action for status broadcasts; DelReceiver forwards their "name" extra to deleHandler, with 0
	 * as the default when the extra is missing.
	 */
	public static final String DEL_SERVICE = "LHZ_DEL_SERVICE";
	/**
	 * Message 0 offers the bundled helper APK when the helper app is missing or at versionCode 21
	 * or lower, a stricter cut than the 19 used in ClientIndexTask; otherwise it launches the
	 * helper's updater and closes. Message -1 and message 1 clear checking; message 1 also hides
	 * the progress bar and shows the checked text.
	 */
	Handler deleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				final PackageInfo initPackageInfo = LhzUtil.hasInitApk(UpdaterActivity.this);
				if (initPackageInfo == null || initPackageInfo.versionCode <= 21) {
					final TextView mtv = new TextView(UpdaterActivity.this);
					mtv.setText("需要安装二战服务插件方可进行更新，安全省流\n(无需流量下载)");
					mtv.setTextSize(18);

					final AlertDialog.Builder dialog = new AlertDialog.Builder(UpdaterActivity.this);

					dialog.setIcon(android.R.drawable.btn_star);
					dialog.setView(mtv);

					dialog.setTitle("重要提示");
					dialog.setNegativeButton("安  装", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface Dialog, int which) {
							Dialog.dismiss();
							checking = false;
							if (LhzUtil.copyApkFromRaw(UpdaterActivity.this,
									getFilesDir().getAbsolutePath() + "/initerzhan.apk")) {
								final Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.setDataAndType(
										Uri.parse("content://" + getPackageName() + ".apk/initerzhan.apk"),
										"application/vnd.android.package-archive");
								startActivity(intent);
							}
						}
					}).create();
					dialog.setCancelable(false);
					dialog.show();
				} else {

					final Intent intent = new Intent();
					intent.setComponent(new ComponentName("com.velverel.initerzhan",
							"com.velverel.initerzhan.UpdaterActivity"));
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
				}
				break;
			case -1:
				checking = false;
				LhzUtil.closeDialog();
				break;
			case 1:
				checking = false;
				tStr = getString(R.string.checked);
				pbDownloading.setVisibility(View.INVISIBLE);
				index = 0;
				showText();
				break;
			default:
				LhzUtil.closeDialog();
				break;
			}
		}
	};

	private class DelReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			deleHandler.sendEmptyMessage(intent.getIntExtra("name", 0));
		}
	}

	/**
	 * Registered for CONNECTIVITY_ACTION in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver connectivityChange = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			}
		}
	};

	/**
	 * Held in fields so onDestroy unregisters the same instances that onCreate registered.
	 */
	UpdaterReceiver mUpdaterReceiver = null;
	DelReceiver delReceiver = null;
	TelephonyManager telephonyManager;

}
