package name.wwd.update;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/**
 * The start (not a test): launches the app as Android does, from the manifest's launcher intent,
 * under Robolectric with the stand-in servers at the setting's address; starts each activity and
 * service that the app starts and this build has; prints each screen, dialog, toast and started
 * intent; stops when nothing has happened for 3 s, waiting for the user. Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private static void print(String what, String text) {
		System.out.println(">>> " + what + ": " + text);
	}

	/** The texts that a view shows. */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString();
			return text.length() == 0 ? "" : " [" + text.trim() + "]";
		}
		String texts = "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts += texts(((ViewGroup) view).getChildAt(i));
			}
		}
		return texts;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		StubServer.start();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Dialog dialog = null;
		Toast toast = null;
		long quiet = System.currentTimeMillis();
		while (System.currentTimeMillis() - quiet < 3000) {
			if (intent != null) {
				print("intent", intent.toString());
				ResolveInfo activity = app.getPackageManager().resolveActivity(intent, 0);
				if (activity != null) {
					Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(activity.activityInfo.name);
					Activity screen = Robolectric.buildActivity(c, intent).setup().get();
					print("screen", c.getName() + texts(screen.getWindow().getDecorView()));
				} else {
					print("not in this build", intent.getComponent() + "");
				}
				quiet = System.currentTimeMillis();
			}
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				print("service", service.toString());
				ResolveInfo info = app.getPackageManager().resolveService(service, 0);
				if (info != null) {
					Class<? extends Service> c = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
					Robolectric.buildService(c, service).create().startCommand(0, 1);
				}
				quiet = System.currentTimeMillis();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
			if (ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()) {
				dialog = ShadowDialog.getLatestDialog();
				print("dialog", texts(dialog.getWindow().getDecorView()));
				quiet = System.currentTimeMillis();
			}
			if (ShadowToast.getLatestToast() != toast) {
				toast = ShadowToast.getLatestToast();
				print("toast", ShadowToast.getTextOfLatestToast());
				quiet = System.currentTimeMillis();
			}
			intent = shadowOf(app).getNextStartedActivity();
		}
		print("waiting for the user", dialog != null && dialog.isShowing() ? "a dialog" : "the screen");
	}
}
