/*
 * Holds app-wide static state and server address tables, plus small helpers for preferences,
 * installed packages, uninstall prompts, asset images and the payment unit label. Field
 * initializers build each URL from literal hosts. The static block runs after them, in textual
 * order, and rewrites every address through toServer when the velverel.server system property is
 * set. Mutable statics such as the user, server and channel fields are shared by all code that
 * reads them, with no locking. Launch times are kept in one preference file per package name, and
 * version data in a single shared file.
 */
package name.wwd.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.velverel.initerzhan.bean.VelverelGameversion;
import com.velverel.initerzhan.bean.VelverelServer;
import com.velverel.initerzhan.bean.RechargeBean;
import com.velverel.initerzhan.bean.UserAccout;
import com.velverel.initerzhan.bean.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import name.wwd.update.ImageInfo;

public class CommonUtil {
	public static final int LOGINTAG = 0;
	public static final int SIGNUPTAG = 1;
	public static final int SMSTAG = 2;
	public static final int BINDTAG = 3;
	public static final int UPDATETAG = 4;
	public static final int BackpasswordTag = 5;
	public static final int LOOKUPTAG = 6;
	public static final int MODIFYTAG = 7;
	public static final boolean isDug = true;
	public static UserInfo myuserInfo = null;
	public static boolean quikLogin = true;
	public static boolean isOpen = true;
	public static boolean isMain = false;
	public static boolean isFirst = true;
	public static String myDiviceID = null;
	public static String myIMSI = null;

	public static List<UserAccout> userList = null;

	/**
	 * The endpoint strings below are concatenated from BaseUrl when the class loads, so they
	 * capture its literal host; reassigning BaseUrl later does not change them.
	 */
	public static String BaseUrl = "http://203.0.113.10:2013";
	public static String LOGIN = BaseUrl + "/udc/login";
	public static String SIGNUP = BaseUrl + "/udc/signup";
	public static String SMS = BaseUrl + "/udc/sms";
	public static String BIND = BaseUrl + "/udc/bind";
	public static String UPDATE = BaseUrl + "/udc/update";
	public static String LOOKUP = BaseUrl + "/udc/lookup";
	public static String Backpassword = BaseUrl + "/udc/backpassword";
	public static String MODIFY = BaseUrl + "/udc/modify";
	
	
	public static String serverbaseurl = "203.0.113.11:81";

	public static ArrayList<RechargeBean> rechargeBean = null;
	public static String appInfos = "";
	public static String contentString = "";
	public static String contentyinglianString = "";
	public static String userId = "";// 用户id
	public static String channelId = "2";// 用户渠道id
	public static String serverId = ""; // 用户选择服务器id
	public static String myserverId = null; // 我的的服务器id
	public static String names[] = new String[] { "二战前线", "红警二战", "二战指挥官",
			"dafsd", "33df", "req", "211", "sa", "ds" };

	public static ArrayList<VelverelServer> serverList = new ArrayList<VelverelServer>();// /服务器列表
	public static String[] serviceNames = null;// 服务器名字
	public static String serviceHuodongs[] = null;// 服务器活动页
	public static String serviceluntan[] = null;// 服务器论坛
	public static ArrayList<ImageInfo> data = null;// 介绍页数据
	public static boolean deffer = false;
	public static boolean isDowning = false;
	public static String luntanUrl = "http://game.example";
	public static String huodongUrl = "http://203.0.113.13/activity-1745/htmls/notice-2015-01-27.html";
	public static VelverelGameversion mtitaGameversion = null;
	public static VelverelServer velverelServer = null;

	/**
	 * udc ip集合
	 */
	public static String UdcUrls[] = {"203.0.113.10:2013",
		"203.0.113.10:2013","203.0.113.10:2013"};
	public static String MastersIndex[] = { "http://gate.game.example:81/Master/client/index",
		   "http://203.0.113.11:81/Master/client/index",
		   "http://203.0.113.12:8080/Master/client/index",
		   "http://gate.game.example:81/Master/client/index",};
	/**
	 * 外挂检测
	 */
	public static String WaiGuaUrls[] = {"http://203.0.113.11/config/waichecker",
		    "http://gate.game.example/waichecker",
		    "http://203.0.113.12/waichecker",
		    "http://203.0.113.11/waichecker",};
/**
 * 访问软件所有
 */
	public static String AllAppUrls[] = {"http://203.0.113.11/config/waichecker",
		    "http://gate.game.example/waichecker",
		    "http://203.0.113.12/waichecker",
		    "http://203.0.113.11/waichecker",};
	/**
	 * 统计坏东西
	 */
	public static String addCheatRecord[] = {"http://203.0.113.11/config/addCheatRecord",
		    "http://gate.game.example/config/addCheatRecord",
		    "http://203.0.113.12/config/addCheatRecord",
		    "http://203.0.113.11/config/addCheatRecord",};
	
	public static String monitor[] = {"http://203.0.113.11/config/monitor",
		 "http://gate.game.example/config/monitor",
		 "http://203.0.113.12/config/monitor",
		 "http://203.0.113.11/config/monitor",};

	/**
	 * 设置：系统属性 velverel.server（host:port）把所有服务器地址指向这一处；未设置时地址照写。
	 */
	public static final String SERVER = System.getProperty("velverel.server");

	/** 把地址（可带 http://）的主机与端口换成设置的那一处 */
	public static String toServer(String url) {
		return SERVER == null ? url : url.replaceFirst("^(https?://)?[^/]+", "$1" + SERVER);
	}

	/**
	 * Rewrites the array in place and returns the same array, so callers may ignore the return
	 * value.
	 */
	public static String[] toServer(String[] urls) {
		for (int i = 0; i < urls.length; i++) {
			urls[i] = toServer(urls[i]);
		}
		return urls;
	}

	static {
		BaseUrl = toServer(BaseUrl);
		// Each endpoint needs its own rewrite because it was built from BaseUrl before this block
		// ran; rewriting BaseUrl alone would leave these pointing at the old host.
		LOGIN = toServer(LOGIN);
		SIGNUP = toServer(SIGNUP);
		SMS = toServer(SMS);
		BIND = toServer(BIND);
		UPDATE = toServer(UPDATE);
		LOOKUP = toServer(LOOKUP);
		Backpassword = toServer(Backpassword);
		MODIFY = toServer(MODIFY);
		serverbaseurl = toServer(serverbaseurl);
		luntanUrl = toServer(luntanUrl);
		huodongUrl = toServer(huodongUrl);
		// The return value is dropped because the arrays are changed in place.
		toServer(UdcUrls);
		toServer(MastersIndex);
		toServer(WaiGuaUrls);
		toServer(AllAppUrls);
		toServer(addCheatRecord);
		toServer(monitor);
	}

	/**
	 * 填充字符串 content 源字符串 contentlength 要制定的长度
	 */

	public static String buildCCParam(String content, int contentlength) {
		// Left-pads with zeros up to contentlength. For example, "42" with 6 gives prefixLen 4 and
		// returns "000042". substring throws StringIndexOutOfBoundsException when content is
		// longer than contentlength or needs more than ten zeros, and a null content throws
		// NullPointerException.
		int len = content.length();
		int prefixLen = contentlength - len;
		String prefix = "0000000000".substring(0, prefixLen);
		return prefix + content;
	}

	/**
	 * 获取本地安装软件相关信息
	 */

	public static VelverelGameversion getVelverelGameversion(Context mContext) {
		VelverelGameversion mVelverelGameversion = new VelverelGameversion();
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"initerzhan", Context.MODE_PRIVATE);
		// Both values come from the shared "initerzhan" preference file. They default to 0 and an
		// empty name when nothing has been stored.
		mVelverelGameversion.setVersionCode(sharedPreferences.getInt(
				"versionCode", 0));
		mVelverelGameversion.setPackageName(sharedPreferences.getString(
				"packageName", ""));
		return mVelverelGameversion;
	}

	/**
	 * 保存本地安装软件相关信息（目前为空实现）
	 */

	public static void setVelverelGameversion(Context mContext,
			VelverelGameversion mVelverelGameversion) {

	}

	/**
	 * 安装一些软件的最后启动时间的缓存
	 */
	public static long getLastgame(Context mContext, String pagename) {

		// Each package gets its own preference file named after the package. A package that has
		// never been recorded reads as 0.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				pagename, Context.MODE_PRIVATE);
		return sharedPreferences.getLong("time", 0);
	}

	public static void setLastgame(Context mContext, String pagename) {

		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				pagename, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("pagename", pagename);
		// Stores wall-clock milliseconds. commit writes synchronously on the calling thread before
		// returning.
		editor.putLong("time", System.currentTimeMillis());
		editor.commit();
	}

	public static boolean hasInitApk(Context mContext,
			VelverelGameversion mVelverelGameversion) {
		boolean isInstall = false;
		PackageManager pm = mContext.getPackageManager();
		List<PackageInfo> pkgInfos = pm.getInstalledPackages(0);
		for (PackageInfo info : pkgInfos) {
			// Stops at the first installed package whose name matches. A null package name never
			// matches, so the result is false.
			if (info.packageName.equals(mVelverelGameversion.getPackageName())) {
				isInstall = true;
				break;
			}
		}
		return isInstall;
	}

	public static HashMap<String, String> hasInitApkHashMap(Context mContext) {
		HashMap<String, String> numb = new HashMap<String, String>();

		PackageManager pm = mContext.getPackageManager();
		List<PackageInfo> pkgInfos = pm.getInstalledPackages(0);

		// JsontrUtil.dataserverList must already be filled and non-null. Every installed package
		// is compared against every channel package name, so the work grows with installed count
		// times channel count.
		for (PackageInfo info : pkgInfos) {
			// 应用程序信息包含在info中。包名，签名等。
			for (int i = 0; i < JsontrUtil.dataserverList.size(); i++) {

				for (int j = 0; j < JsontrUtil.dataserverList.get(i)
						.getChannellist().size(); j++) {
					if (info.packageName.equals(JsontrUtil.dataserverList
							.get(i).getChannellist().get(j)
							.getChannlePackageName())) {
						// Key and value are both the package name, so a package listed under
						// several channels or servers appears only once.
						numb.put(info.packageName, info.packageName);
					}
				}
			}
		}
		return numb;
	}

	public static void deleteApk(Context mContext,
			VelverelGameversion mVelverelGameversion) {

		Uri packageURI = Uri.parse("package:"
				+ mVelverelGameversion.getPackageName());
		Intent uninstallIntent = new Intent(
				Intent.ACTION_DELETE, packageURI);
		// Needed because the context passed in may not be an Activity, and starting an activity
		// from a non-Activity context requires a new task.
		uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(uninstallIntent);
	}

	/**
	 * Same uninstall prompt as the overload above, but it takes the package name directly.
	 */
	public static void deleteApk(Context mContext, String packageName) {

		Uri packageURI = Uri.parse("package:" + packageName);
		Intent uninstallIntent = new Intent(
				Intent.ACTION_DELETE, packageURI);
		uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(uninstallIntent);
	}

	/**
	 * 从assets 文件夹中获取图片
	 */
	public static Bitmap getImageFromAssetsFile(Context mcontext,
			String fileName) {
		// Stays null when the asset cannot be opened, because the IOException is caught, or when
		// BitmapFactory cannot decode the stream.
		Bitmap image = null;
		AssetManager am = mcontext.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;
	}

	/**
	 * 支付单位
	 */
	public static String getpayname(Context context) {
		// Used when the package name matches none of the checks below, or when the package lookup
		// fails.
		String payNameString = " 元";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// 程序包名
			String packageNames = info.packageName;
			// The checks run independently, so a later match overwrites an earlier one. A name
			// containing both "anzhi" and "dangle" gets the "dangle" label.
			if (packageNames.contains("anzhi")) {
				payNameString = " 安智币";
			}

			if (packageNames.contains("pay91")) {
				payNameString = " 个91豆";
			}
			if (packageNames.contains("jingli")) {
				payNameString = " 个A币";
			}
			if (packageNames.contains("gfan")) {
				payNameString = "0 机锋券";
			}
			if (packageNames.contains("dangle")) {
				payNameString = " 个乐豆";
			}
			if (packageNames.contains("ww2.mi")) {
				payNameString = " 个米币";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return payNameString;
	}
}
