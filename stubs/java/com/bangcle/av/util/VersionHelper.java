/*
 * Stand-in for the Bangcle anti-cheat SDK (com.bangcle.*), which is not served: only the members
 * that the app calls. updateVirusData installs a data file into the app's files; updateVirus posts,
 * on the calling thread, either a data-update request (mode 0: the MD5 of the app's pk2svd) or a
 * list of findings (mode 1) to the SDK's server (the stand-in server) and tells its listener the
 * outcome: the server's status and answer, or -1 and the error.
 */
package com.bangcle.av.util;

import android.content.Context;

import com.bangcle.acsdk.api.CheatingItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import name.wwd.util.CommonUtil;
import name.wwd.util.LhzUtil;

import org.apache.commons.io.IOUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionHelper {
	static final String UPDATE_URL = CommonUtil.toServer("http://av.acsdk.example/virus/update");
	static final String REPORT_URL = CommonUtil.toServer("http://av.acsdk.example/virus/report");

	public static void updateVirusData(Context ctx, InputStream ips, String name) throws IOException {
		OutputStream out = ctx.openFileOutput(name, Context.MODE_PRIVATE);
		try {
			IOUtils.copy(ips, out);
		} finally {
			ips.close();
			out.close();
		}
	}

	public static void updateVirus(Context ctx, UpdateVersionListen listener, int mode, List<CheatingItem> items) {
		int status;
		String ver;
		try {
			String form = "pkg=" + URLEncoder.encode(ctx.getPackageName(), "UTF-8");
			if (mode == 1) {
				JSONArray arr = new JSONArray();
				for (CheatingItem item : items) {
					arr.put(new JSONObject().put("apkName", item.apkName).put("pkgName", item.pkgName)
							.put("filePath", item.filePath).put("details", item.details));
				}
				form += "&items=" + URLEncoder.encode(arr.toString(), "UTF-8");
			} else {
				form += "&ver=" + dataVersion(new File(ctx.getFilesDir(), "pk2svd"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(mode == 1 ? REPORT_URL : UPDATE_URL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != 200) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			JSONObject json = new JSONObject(IOUtils.toString(conn.getInputStream(), "UTF-8"));
			status = json.getInt("status");
			ver = json.getString("ver");
		} catch (Exception e) {
			status = -1;
			ver = e.toString();
		}
		LogS.d("VersionHelper", "updateVirus mode " + mode + ": " + status + " " + ver);
		if (listener != null) {
			listener.updateComplete(status, ver);
		}
	}

	/** The MD5 of the data file, "" when there is none. */
	private static String dataVersion(File file) {
		String md5 = LhzUtil.getFileMD5(file);
		return md5 == null ? "" : md5;
	}
}
