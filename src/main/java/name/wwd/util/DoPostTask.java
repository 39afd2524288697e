package name.wwd.util;

import android.os.AsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 表单 POST，依次访问每个地址，直到一个应答；onPostExecute 得到应答，都不应答时为 null。
 */
public class DoPostTask extends AsyncTask<Void, Void, String> {
	private final String[] uris;
	private final HashMap<String, String> params;

	public DoPostTask(String[] uris, HashMap<String, String> params) {
		this.uris = uris;
		this.params = params;
	}

	public DoPostTask(String[] uris, HashMap<String, String> params, int text) {
		this(uris, params);
	}

	@Override
	protected String doInBackground(Void... voids) {
		for (String uri : uris) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(DoGetTask.query(params).getBytes("UTF-8"));
				out.close();
				if (conn.getResponseCode() == 200) {
					return DoGetTask.read(conn.getInputStream());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
