package name.wwd.util;

import android.os.AsyncTask;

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
			String result = HTTPWaiGua.getInstance().POST(uri, params);
			if (result != null) {
				return result;
			}
		}
		return null;
	}
}
