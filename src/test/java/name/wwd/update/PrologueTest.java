package name.wwd.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.HashMap;

import com.velverel.gamealipay.PayUitl;

import name.wwd.util.HTTPWaiGua;
import name.wwd.util.LhzUtil;

import org.json.JSONObject;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PrologueTest {
	@Test
	public void theLauncherFadesInTheLogoThenStartsTheUpdater() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Prologue.class.getName(), launch.getComponent().getClassName());

		Prologue prologue = Robolectric.buildActivity(Prologue.class, launch).setup().get();
		assertEquals("1:" + app.getPackageName(), LhzUtil.readTxt(prologue));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(UpdaterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(prologue.isFinishing());
	}

	@Test
	public void aPendingReceiptIsCheckedAgainAndClearedOncePaid() throws Exception {
		StubServer.start();
		HashMap<String, String> order = new HashMap<String, String>();
		order.put("subject", "钻石");
		order.put("totalFee", "6");
		order.put("notifyURL", PayUitl.zhihubaoNotifyUrl);
		JSONObject signed = new JSONObject(HTTPWaiGua.getInstance().POST(PayUitl.zhihubaosignUrls[0], order));
		SharedPreferences receipt = RuntimeEnvironment.getApplication().getSharedPreferences("alipay", 0);
		receipt.edit().putString("sign", signed.getString("sign")).putString("content", signed.getString("content"))
				.putString("userId", "u1").putString("fee", "6").commit();

		checkAtLaunch(receipt);
		assertEquals(signed.getString("sign"), receipt.getString("sign", null));

		String tradeNo = signed.getString("content").replaceAll(".*out_trade_no=\"([^\"]*)\".*", "$1");
		HashMap<String, String> notice = new HashMap<String, String>();
		notice.put("out_trade_no", tradeNo);
		notice.put("trade_status", "TRADE_SUCCESS");
		HTTPWaiGua.getInstance().POST(order.get("notifyURL"), notice);
		checkAtLaunch(receipt);
		assertEquals(null, receipt.getString("sign", null));
	}

	/** Launches the splash, then waits for its receipt check to clear the receipt (or for 2 s). */
	private static void checkAtLaunch(SharedPreferences receipt) throws Exception {
		Robolectric.buildActivity(Prologue.class).setup();
		for (int i = 0; i < 100 && receipt.getString("sign", null) != null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
