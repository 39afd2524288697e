package name.wwd.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velverel.dev.R;
import com.velverel.initerzhan.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import name.wwd.util.CommonUtil;
import name.wwd.util.DataProvider;
import name.wwd.util.LhzUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	private static int phones = new java.util.Random().nextInt(90000000);
	private static final List<Activity> started = new ArrayList<Activity>();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		DataProvider.getInstance().userInfos = new ArrayList<UserInfo>();
		CommonUtil.quikLogin = true;
		LhzUtil.thtrString = null;
	}

	/**
	 * A code button counts down for a minute on a thread of its own, which posts to the main looper
	 * each second: the countdowns are ended and waited for, so that none posts into a later test.
	 */
	@After
	public void tearDown() throws Exception {
		for (Activity screen : started) {
			if (screen instanceof PhoneActivity) {
				((PhoneActivity) screen).secondsElapsed = 61;
			} else if (screen instanceof ForgetActivity) {
				((ForgetActivity) screen).countdownSeconds = 61;
			} else if (screen instanceof ForgetAccoutActivity) {
				((ForgetAccoutActivity) screen).countdownSeconds = 61;
			}
		}
		started.clear();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getMethodName().equals("run")
						&& frame.getClassName().matches(".*\\.(PhoneActivity|ForgetActivity|ForgetAccoutActivity)\\$.*")) {
					thread.join();
				}
			}
		}
	}

	@Test
	public void registerByDeviceSetAccountThenQuickLogin() throws Exception {
		ProssActivity quick = start(ProssActivity.class, null);
		assertEquals("一键注册", text(quick, R.id.dk_btn_quik));
		click(quick, R.id.dk_btn_quik);
		assertEquals("一键注册成功，请记录下账号密码", ShadowToast.getTextOfLatestToast());
		assertEquals(RegActivity.class.getName(), next(quick).getComponent().getClassName());

		RegActivity reg = start(RegActivity.class, null);
		String thirdId = CommonUtil.myuserInfo.getMessage();
		assertEquals(CommonUtil.myuserInfo.getVelverelId(), text(reg, R.id.dk_account_input_edit_register));
		set(reg, R.id.dk_account_input_edit_register, "player" + thirdId);
		set(reg, R.id.dk_pwd_input_edit_register, "secret1");
		click(reg, R.id.dk_btn_register_comm);
		assertEquals("账号设置成功", ShadowToast.getTextOfLatestToast());
		Intent unbound = next(reg);
		assertEquals(thirdId, unbound.getStringExtra("message"));

		click(start(UnPhoneActivity.class, unbound), R.id.dk_btn_bind_phone_later);
		assertEquals(thirdId, LhzUtil.thtrString);

		LhzUtil.thtrString = null;
		start(ProssActivity.class, null);
		await();
		assertEquals(thirdId, LhzUtil.thtrString);
	}

	@Test
	public void quickLoginTriesEachAddressAndSendsToLoginWhenNoneAnswers() throws Exception {
		UserInfo user = register();
		login(user.getVelverelId(), user.getCipher());
		String[] urls = CommonUtil.UdcUrls.clone();
		try {
			CommonUtil.UdcUrls[0] = "127.0.0.1:1";
			start(ProssActivity.class, null);
			await();
			assertEquals(user.getMessage(), LhzUtil.thtrString);

			java.util.Arrays.fill(CommonUtil.UdcUrls, "127.0.0.1:1");
			ProssActivity quick = start(ProssActivity.class, null);
			await();
			assertNull(CommonUtil.myuserInfo);
			assertEquals("网络错误请重新登陆", ShadowToast.getTextOfLatestToast());
			assertEquals(LoginNoActivity.class.getName(), next(quick).getComponent().getClassName());
		} finally {
			System.arraycopy(urls, 0, CommonUtil.UdcUrls, 0, urls.length);
		}
	}

	@Test
	public void loginChecksTheFieldsThenThePassword() throws Exception {
		UserInfo user = register();
		LoginNoActivity login = start(LoginNoActivity.class, null);
		for (String name : new String[] { "", "ab-c" }) {
			set(login, R.id.dk_account_input_edit, name);
			click(login, R.id.dk_btn_login);
			assertEquals(login.getString(R.string.dk1_user_register_nameerror), ShadowToast.getTextOfLatestToast());
		}
		set(login, R.id.dk_account_input_edit, user.getVelverelId());
		set(login, R.id.dk_pwd_input_edit, "a b");
		click(login, R.id.dk_btn_login);
		assertEquals(login.getString(R.string.dk1_user_pwd_error), ShadowToast.getTextOfLatestToast());
		assertNull(next(login));

		set(login, R.id.dk_pwd_input_edit, user.getCipher() + "x");
		click(login, R.id.dk_btn_login);
		assertEquals("账号或密码错误", text(login, R.id.tip_show));
		assertNull(next(login));

		set(login, R.id.dk_pwd_input_edit, user.getCipher());
		click(login, R.id.dk_btn_login);
		Intent unbound = next(login);
		assertEquals(UnPhoneActivity.class.getName(), unbound.getComponent().getClassName());
		assertEquals(user.getMessage(), unbound.getStringExtra("message"));
		assertEquals(user.getVelverelId(), login.getSharedPreferences("erzhan", 0).getString("account", null));
	}

	@Test
	public void bindPhoneWithCode() throws Exception {
		UserInfo user = register();
		login(user.getVelverelId(), user.getCipher());
		Intent intent = next(start(UnPhoneActivity.class, new Intent().putExtra("message", user.getMessage())), R.id.dk_btn_bind_phone);
		PhoneActivity phone = start(PhoneActivity.class, intent);
		set(phone, R.id.dk_phone_input_edit, "1380000");
		click(phone, R.id.dk_code_get);
		assertEquals(phone.getString(R.string.dk1_user_login_usernotexist), ShadowToast.getTextOfLatestToast());

		String number = newPhone();
		set(phone, R.id.dk_phone_input_edit, number);
		tapCode(phone);
		assertEquals("验证码已发送到 " + number, ShadowToast.getTextOfLatestToast());
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(phone, R.id.dk_code_get).endsWith(phone.getString(R.string.dk1_get_verify_code_again)));
		assertFalse(phone.findViewById(R.id.dk_code_get).isClickable());

		set(phone, R.id.dk_code_input_edit, "x" + AccountService.sentCode(number));
		click(phone, R.id.dk_accpsw_find);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(LhzUtil.thtrString);

		String[] urls = CommonUtil.UdcUrls.clone();
		try {
			java.util.Arrays.fill(CommonUtil.UdcUrls, "127.0.0.1:1");
			click(phone, R.id.dk_accpsw_find);
			assertEquals("网络错误，请稍后再试", ShadowToast.getTextOfLatestToast());
		} finally {
			System.arraycopy(urls, 0, CommonUtil.UdcUrls, 0, urls.length);
		}

		set(phone, R.id.dk_code_input_edit, AccountService.sentCode(number));
		click(phone, R.id.dk_accpsw_find);
		assertTrue(ShadowToast.showedToast("绑定成功,正在进入游戏"));
		assertEquals(user.getMessage(), LhzUtil.thtrString);
	}

	@Test
	public void resetPasswordWithCode() throws Exception {
		UserInfo user = register();
		login(user.getVelverelId(), user.getCipher());
		String number = newPhone();
		bind(user.getMessage(), number);

		LoginNoActivity login = start(LoginNoActivity.class, null);
		assertEquals(user.getVelverelId(), text(login, R.id.dk_account_input_edit));
		click(login, R.id.dk_btn_forgot_pwd);
		ForgetActivity forget = start(ForgetActivity.class, next(login));
		click(forget, R.id.dk_accpsw_find);
		assertEquals(forget.getString(R.string.dk1_verifycode_null), ShadowToast.getTextOfLatestToast());
		tapCode(forget);
		assertEquals("验证码已发送到 " + number, ShadowToast.getTextOfLatestToast());
		set(forget, R.id.dk_psw_input_edit, "newpass1");
		set(forget, R.id.dk_code_input_edit, AccountService.sentCode(number));
		click(forget, R.id.dk_accpsw_find);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginNoActivity.class.getName(), next(forget).getComponent().getClassName());

		LhzUtil.thtrString = null;
		login(user.getVelverelId(), "newpass1");
		assertEquals(user.getMessage(), LhzUtil.thtrString);
	}

	@Test
	public void findAccountsBoundToAPhone() throws Exception {
		String number = newPhone();
		UserInfo[] users = { register(), register() };
		for (UserInfo user : users) {
			login(user.getVelverelId(), user.getCipher());
			bind(user.getMessage(), number);
		}
		ForgetAccoutActivity find = start(ForgetAccoutActivity.class, null);
		set(find, R.id.dk_phone_input_edit, number);
		tapCode(find);
		set(find, R.id.dk_code_input_edit, AccountService.sentCode(number));
		click(find, R.id.dk_accpsw_find);
		assertEquals(View.VISIBLE, find.findViewById(R.id.dk_two_button).getVisibility());
		assertEquals(View.GONE, find.findViewById(R.id.dk_one_button).getVisibility());
		ListView list = (ListView) find.findViewById(R.id.MyListView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("账    号 ：" + users[1].getVelverelId(), ((java.util.Map<?, ?>) list.getAdapter().getItem(1)).get("velverelId"));

		ForgetAccoutActivity none = start(ForgetAccoutActivity.class, null);
		String other = newPhone();
		set(none, R.id.dk_phone_input_edit, other);
		click(none, R.id.dk_code_get);
		set(none, R.id.dk_code_input_edit, AccountService.sentCode(other));
		click(none, R.id.dk_accpsw_find);
		assertEquals("该手机没有绑定任何账号！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cachedAccountPicker() throws Exception {
		LoginNoActivity login = start(LoginNoActivity.class, null);
		click(login, R.id.dk_account_pop_fold_unfold);
		assertEquals("当前缓存没有账号,请先生成账号", ShadowToast.getTextOfLatestToast());

		UserInfo[] users = { register(), register() };
		for (UserInfo user : users) {
			login(user.getVelverelId(), user.getCipher());
		}
		login = start(LoginNoActivity.class, null);
		click(login, R.id.dk_account_pop_fold_unfold);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, shadowOf(picker).getItems().length);
		shadowOf(picker).clickOnItem(0);
		assertEquals(users[0].getVelverelId(), text(login, R.id.dk_account_input_edit));
		assertEquals(users[0].getCipher(), text(login, R.id.dk_pwd_input_edit));
	}

	@Test
	public void backKeyHandsCancelOn() throws Exception {
		for (Class<? extends Activity> screen : new Class[] { ProssActivity.class, LoginNoActivity.class }) {
			LhzUtil.thtrString = null;
			start(screen, null).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("cancel", LhzUtil.thtrString);
		}
	}

	/** Registers by device on the login screen; the account that the service made. */
	private UserInfo register() throws Exception {
		LoginNoActivity login = start(LoginNoActivity.class, null);
		click(login, R.id.dk_btn_register_phone);
		assertEquals(RegActivity.class.getName(), next(login).getComponent().getClassName());
		return CommonUtil.myuserInfo;
	}

	private void login(String account, String password) throws Exception {
		LoginNoActivity login = start(LoginNoActivity.class, null);
		set(login, R.id.dk_account_input_edit, account);
		set(login, R.id.dk_pwd_input_edit, password);
		click(login, R.id.dk_btn_login);
	}

	private void bind(String thirdId, String number) throws Exception {
		PhoneActivity phone = start(PhoneActivity.class, new Intent().putExtra("message", thirdId));
		set(phone, R.id.dk_phone_input_edit, number);
		click(phone, R.id.dk_code_get);
		set(phone, R.id.dk_code_input_edit, AccountService.sentCode(number));
		click(phone, R.id.dk_accpsw_find);
		assertEquals(thirdId, LhzUtil.thtrString);
	}

	private static String newPhone() {
		return "139" + String.format("%08d", phones++);
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		started.add(activity);
		return activity;
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Intent next(Activity activity, int button) throws Exception {
		click(activity, button);
		return next(activity);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void set(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** A code button stops taking taps as soon as it is tapped, before its countdown's first second. */
	private static void tapCode(Activity activity) throws Exception {
		activity.findViewById(R.id.dk_code_get).performClick();
		assertFalse(activity.findViewById(R.id.dk_code_get).isClickable());
		await();
	}

	/** Clicks, then waits for the account service's answer (the progress dialog closes) if one was asked. */
	private static void click(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		await();
	}

	private static void await() throws Exception {
		for (int i = 0; i < 1000 && LhzUtil.mypDialog != null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
