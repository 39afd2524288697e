package name.wwd.update;

import com.velverel.initerzhan.bean.RechargeBean;
import com.velverel.initerzhan.bean.VelverelChannel;
import com.velverel.initerzhan.bean.VelverelServer;

import java.util.ArrayList;

import name.wwd.util.CommonUtil;
import name.wwd.util.JsontrUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本索引（Master/client/index 的应答）：是否更新、怎么更新、服务器列表、充值档位。
 */
public class ClientIndex {
	public static class UpdateContent {
		public boolean needUpdate;
		public boolean mustUpdate;
		public boolean apkSignatureSame;
		/** 补丁所基于的安装包的 MD5 */
		public String oldApkMd5;
		public long apkSize;
		public long patchSize;
		public boolean usingDiffPatch;
		/** 补丁所基于的版本号 */
		public int patchedApkVersionCode;
		public String instrunciton;
		public String apkUrl;
		public String patchUrl;
	}

	public static UpdateContent updateContent = new UpdateContent();
	/** 服务器认得本机安装包的 MD5 */
	public static boolean isoldMd5 = false;
	/** 活动页 */
	public static String loadUrl = null;
	/** UpdaterService 正在下载 */
	public static boolean isUpdating = false;
	private static String serverItems = null;

	public static void initInstance(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		UpdateContent content = new UpdateContent();
		content.needUpdate = obj.getBoolean("needUpdate");
		content.mustUpdate = obj.optBoolean("mustUpdate");
		content.apkSignatureSame = obj.optBoolean("apkSignatureSame");
		content.oldApkMd5 = obj.optString("oldApkMd5");
		content.apkSize = obj.optLong("apkSize");
		content.patchSize = obj.optLong("patchSize");
		content.usingDiffPatch = obj.optBoolean("usingDiffPatch");
		content.patchedApkVersionCode = obj.optInt("patchedApkVersionCode");
		content.instrunciton = obj.optString("instrunciton");
		content.apkUrl = obj.optString("apkUrl");
		content.patchUrl = obj.optString("patchUrl");

		JSONArray servers = obj.getJSONArray("servers");
		ArrayList<VelverelServer> serverList = new ArrayList<VelverelServer>();
		for (int i = 0; i < servers.length(); i++) {
			VelverelServer server = new VelverelServer();
			JSONArray channels = servers.getJSONObject(i).getJSONArray("channels");
			for (int j = 0; j < channels.length(); j++) {
				VelverelChannel channel = new VelverelChannel();
				channel.setChannlePackageName(channels.getString(j));
				server.getChannellist().add(channel);
			}
			serverList.add(server);
		}

		JSONArray recharge = obj.getJSONArray("recharge");
		ArrayList<RechargeBean> rechargeList = new ArrayList<RechargeBean>();
		for (int i = 0; i < recharge.length(); i++) {
			RechargeBean bean = new RechargeBean();
			bean.setPrice(recharge.getJSONObject(i).getDouble("price"));
			bean.setDiamond(recharge.getJSONObject(i).getInt("diamond"));
			rechargeList.add(bean);
		}

		updateContent = content;
		isoldMd5 = obj.optBoolean("isoldMd5");
		loadUrl = obj.optString("loadUrl", CommonUtil.huodongUrl);
		serverItems = servers.toString();
		JsontrUtil.dataserverList = serverList;
		CommonUtil.rechargeBean = rechargeList;
	}

	/** 服务器列表（存进 erzhanserver.txt 给游戏读） */
	public static String getServerItems() {
		return serverItems;
	}
}
