package name.wwd.util;

import android.os.AsyncTask;

import com.velverel.initerzhan.bean.UserAccout;
import com.velverel.initerzhan.bean.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账号服务：把表单依次 POST 到每个账号服务地址上 position（CommonUtil.LOGINTAG…MODIFYTAG）对应的路径，
 * 应答读入 CommonUtil.myuserInfo（查账号时另有 CommonUtil.userList）；都不应答时 myuserInfo 不变（null）。
 */
public class DoPosLoginTask extends AsyncTask<Void, Void, Void> {
	static final String[] PATHS = { "/udc/login", "/udc/signup", "/udc/sms",
			"/udc/bind", "/udc/update", "/udc/backpassword", "/udc/lookup",
			"/udc/modify" };
	private final String[] uris;
	private final HashMap<String, String> params;
	private final int position;

	public DoPosLoginTask(String[] uris, HashMap<String, String> params, int position) {
		this.uris = uris;
		this.params = params;
		this.position = position;
	}

	public DoPosLoginTask(String[] uris, HashMap<String, String> params, int position, boolean type) {
		this(uris, params, position);
	}

	@Override
	protected Void doInBackground(Void... voids) {
		String[] urls = new String[uris.length];
		for (int i = 0; i < uris.length; i++) {
			urls[i] = "http://" + uris[i] + PATHS[position];
		}
		String answer = new DoPostTask(urls, params).doInBackground();
		if (answer == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(answer);
			UserInfo info = new UserInfo();
			info.setResult(json.optString("result"));
			info.setMessage(json.optString("message"));
			info.setBind(json.optBoolean("isBind"));
			info.setVelverelId(json.optString("velverelId"));
			info.setCipher(json.optString("cipher"));
			if (position == CommonUtil.LOOKUPTAG) {
				List<UserAccout> list = new ArrayList<UserAccout>();
				JSONArray array = json.optJSONArray("list");
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					UserAccout accout = new UserAccout();
					accout.setThirdId(o.optString("thirdId"));
					accout.setVelverelId(o.optString("velverelId"));
					accout.setCipher(o.optString("cipher"));
					accout.setServer(o.optString("server"));
					list.add(accout);
				}
				CommonUtil.userList = list;
			}
			CommonUtil.myuserInfo = info;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
