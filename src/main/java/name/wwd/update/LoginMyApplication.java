package name.wwd.update;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 打开着的账号界面（及启动界面），登录完成时一起关闭。
 */
public class LoginMyApplication {
	private List<Activity> activityList = new LinkedList<Activity>();
	private static LoginMyApplication instance = new LoginMyApplication();

	private LoginMyApplication() {
	}

	public static LoginMyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void finishAllActivity() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
