package name.wwd.util;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * GET，参数作为查询串，依次访问每个地址，直到一个应答 200；
 * onPostExecute 得到 {Integer 状态码, String 应答或错误信息}。
 */
public class DoGetTask extends AsyncTask<Void, Void, Object[]> {
	private final String[] uris;
	private final Map<String, String> params;

	public DoGetTask(String[] uris, Map<String, String> params) {
		this.uris = uris;
		this.params = params;
	}

	@Override
	protected Object[] doInBackground(Void... voids) {
		Object[] result = new Object[] { Integer.valueOf(0), null };
		for (String uri : uris) {
			try {
				String query = query(params);
				URL url = new URL(query.length() == 0 ? uri : uri + (uri.contains("?") ? "&" : "?") + query);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				int status = conn.getResponseCode();
				InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
				result = new Object[] { Integer.valueOf(status), in == null ? "" : read(in) };
				conn.disconnect();
				if (status == 200) {
					break;
				}
			} catch (Exception e) {
				result = new Object[] { Integer.valueOf(0), e.toString() };
			}
		}
		return result;
	}

	static String query(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	static String read(InputStream in) throws Exception {
		String text = IOUtils.toString(in, "UTF-8");
		in.close();
		return text;
	}
}
