package name.wwd.util;

import com.velverel.support.SupportContainer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外挂检测配置（服务器 config/waichecker 的应答）：检测级别、软件列表上报、当前公告页、
 * 黑白名单、客服电话与 QQ、客服聊天服务器的地址。
 */
public class HTTPWaiGua {
	public static class WaiguaBean {
		/** 游戏每次回到前台时的检测级别（LhzUtil.checkbangbang） */
		public int scanLevel = 0;
		/** 是否上报手机上的软件列表 */
		public boolean isMonitor = false;
	}

	public WaiguaBean waiguaBean = new WaiguaBean();
	/** 公告窗口显示哪一页：0 活动，1 论坛，2 公告，3 攻略 */
	public int dangqian = 0;
	public String notice = null;
	public String strategy = null;
	public String[] blackStrs = null;
	public String[] whiteStrs = null;
	public String kefuphone = "";
	public String kefuqq = "";
	/** 客服聊天服务器（交给 SupportContainer） */
	public String supportHost = null;
	public int supportPort = 0;

	private static HTTPWaiGua instance = new HTTPWaiGua();

	private HTTPWaiGua() {
	}

	public static HTTPWaiGua getInstance() {
		return instance;
	}

	public void traJsonnew(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			waiguaBean.scanLevel = obj.optInt("scanLevel", 0);
			waiguaBean.isMonitor = obj.optBoolean("isMonitor", false);
			dangqian = obj.optInt("dangqian", 0);
			notice = obj.optString("notice", null);
			strategy = obj.optString("strategy", null);
			blackStrs = toStrs(obj.optJSONArray("black"));
			whiteStrs = toStrs(obj.optJSONArray("white"));
			kefuphone = obj.optString("kefuphone", "");
			kefuqq = obj.optString("kefuqq", "");
			supportHost = obj.optString("supportHost", null);
			supportPort = obj.optInt("supportPort", 0);
			SupportContainer.getInstance().setHost(supportHost);
			SupportContainer.getInstance().setPort(supportPort);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static String[] toStrs(JSONArray array) {
		if (array == null) {
			return null;
		}
		String[] strs = new String[array.length()];
		for (int i = 0; i < strs.length; i++) {
			strs[i] = array.optString(i);
		}
		return strs;
	}

	/** 表单 POST，返回应答；失败时为 null */
	public String POST(String url, HashMap<String, String> params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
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
		return null;
	}
}
