package name.wwd.update;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.velverel.initerzhan.jiaoming.SystemHelper;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import name.wwd.util.CommonUtil;

import org.apache.commons.io.FileUtils;

/**
 * 下载更新：对话框给的是补丁时下载补丁（erzhanqianxian.patch），与已安装的 APK 合成新包，否则下载整个新包；
 * 新包是存储卡上的 erzhanqianxian.apk。下载中广播 UPDATER_SERVICE（fileSize、hasReadedSize），
 * 结束时广播 DEL_SERVICE（name：1 完成，-1 失败），完成后打开安装程序。
 */
public class UpdaterService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!ClientIndex.isUpdating) {// 正在下载时接着下载，不再开始一次
			ClientIndex.isUpdating = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					update();
				}
			}).start();
		}
		return START_NOT_STICKY;
	}

	// 与 UpdaterActivity 给出补丁大小的条件相同
	static boolean usingPatch() {
		ClientIndex.UpdateContent content = ClientIndex.updateContent;
		return content.patchSize > 0 && content.usingDiffPatch && !CommonUtil.deffer
				&& content.patchedApkVersionCode == CommonUtil.mtitaGameversion.getVersionCode();
	}

	private void update() {
		File dir = Environment.getExternalStorageDirectory();
		File apk = new File(dir, UpdaterActivity.apkFileName);
		boolean done = false;
		try {
			if (usingPatch()) {
				File patch = new File(dir, UpdaterActivity.patchFileName);
				download(ClientIndex.updateContent.patchUrl, patch);
				File oldApk = new File(SystemHelper.getApkFilePath(this, CommonUtil.mtitaGameversion));
				OutputStream out = new FileOutputStream(apk);
				Patch.patch(FileUtils.readFileToByteArray(oldApk), FileUtils.readFileToByteArray(patch), out);
				out.close();
			} else {
				download(ClientIndex.updateContent.apkUrl, apk);
			}
			done = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		ClientIndex.isUpdating = false;
		sendBroadcast(new Intent(UpdaterActivity.DEL_SERVICE).putExtra("name", done ? 1 : -1));
		if (done) {
			UpdaterContext.openAPKFileIntent(this);
		}
		stopSelf();
	}

	private void download(String url, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		if (conn.getResponseCode() != 200) {
			throw new Exception(url + ": " + conn.getResponseCode());
		}
		long fileSize = conn.getContentLength();
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		long hasReadedSize = 0;
		long reported = 0;
		for (int len; (len = in.read(buffer)) > 0;) {
			out.write(buffer, 0, len);
			hasReadedSize += len;
			if (hasReadedSize == fileSize || hasReadedSize - reported >= fileSize / 100) {
				reported = hasReadedSize;
				sendBroadcast(new Intent(UpdaterActivity.UPDATER_SERVICE).putExtra("fileSize", fileSize)
						.putExtra("hasReadedSize", hasReadedSize));
			}
		}
		out.close();
		in.close();
		conn.disconnect();
	}
}
