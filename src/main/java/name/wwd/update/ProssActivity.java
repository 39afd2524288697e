/*
 * Chooses between automatic login, a one-button screen, and the full login screen, based on
 * CommonUtil.quikLogin and whether an account is saved in the "erzhan" preferences. The one-button
 * screen offers quick login or phone sign-up. Requests run through LOGINCommitTask, which clears
 * CommonUtil.myuserInfo, shows a progress dialog and, on completion, posts an empty message to
 * mHandler. The handler reads the shared CHANGTAG field to know which request finished. It then
 * starts the game, opens RegActivity after sign-up, or falls back to LoginNoActivity.
 */
package name.wwd.update;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.velverel.dev.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import name.wwd.util.CommonUtil;
import name.wwd.util.DataProvider;
import name.wwd.util.DoPosLoginTask;
import name.wwd.util.LhzUtil;

public class ProssActivity extends Activity {

	String account;
	String password;
	/**
	 * Tag of the request in flight. It is set before each LOGINCommitTask and overwritten with
	 * 1000 by the handler once that response is handled.
	 */
	int CHANGTAG = 0;

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			// The switch uses CHANGTAG because the message from LOGINCommitTask carries no data.
			// The response itself is read from CommonUtil.myuserInfo.
			switch (CHANGTAG) {
			case CommonUtil.LOGINTAG:

				CHANGTAG = 1000;
				// Null means no response was stored after onPreExecute cleared it. Any result
				// other than "200" also counts as failure, and both cases go to the full login
				// screen.
				if (CommonUtil.myuserInfo == null
						|| !"200".equals(CommonUtil.myuserInfo.getResult())) {
					Toast.makeText(ProssActivity.this, "网络错误请重新登陆", Toast.LENGTH_LONG)
							.show();
					final Intent intent = new Intent(ProssActivity.this,
							LoginNoActivity.class);
					startActivity(intent);
					finish();
					return;

				} else {
					// Stores the account and password from preferences with the returned message
					// and bind flag, then hands that message to the game.
					LhzUtil.saveInfo(ProssActivity.this,
							prefs.getString("account", null),
							prefs.getString("password", null),
							CommonUtil.myuserInfo.getMessage(),
							CommonUtil.myuserInfo.isBind());
					LhzUtil.startGame(
							ProssActivity.this,
							"" + CommonUtil.myuserInfo.getMessage());
				}

				break;
			case CommonUtil.SIGNUPTAG:
				CHANGTAG = 1000;
				if (CommonUtil.myuserInfo == null) {
					LhzUtil.startGame("error");
					break;
				}
				// On success RegActivity opens, and it reads the new account from
				// CommonUtil.myuserInfo in its own onCreate.
				if ("200".equals(CommonUtil.myuserInfo.getResult())) {
					Toast.makeText(ProssActivity.this, "一键注册成功，请记录下账号密码",
							Toast.LENGTH_LONG).show();
					final Intent intent = new Intent(ProssActivity.this,
							RegActivity.class);
					startActivity(intent);

				} else {
					Toast.makeText(ProssActivity.this, "注册失败，请检测网络稍后再试",
							Toast.LENGTH_LONG).show();
				}

				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}

	};
	private SharedPreferences prefs;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoginMyApplication.getInstance().addActivity(this);
		prefs = getSharedPreferences("erzhan", MODE_PRIVATE);
		// With quick login and a saved account, login is posted at once. A saved account without
		// quick login shows a quick-login button. Quick login with no account shows a
		// phone-register button. Otherwise the full login screen replaces this one.
		if (CommonUtil.quikLogin && prefs.getString("account", null) != null) {
			account = prefs.getString("account", null);
			password = prefs.getString("password", null);
			CHANGTAG = CommonUtil.LOGINTAG;

			final HashMap<String, String> postValues = new HashMap<String, String>();
			postValues.put("velverelId", account);
			postValues.put("cipher", password);
			new LOGINCommitTask(CommonUtil.UdcUrls, postValues, CHANGTAG)
					.execute();
		} else if (!CommonUtil.quikLogin
				&& prefs.getString("account", null) != null) {
			setContentView(R.layout.dk1_req_quikgame);
			dk_btn_quik = (Button) findViewById(R.id.dk_btn_quik);
			dk_btn_other = (Button) findViewById(R.id.dk_btn_other);
			dk_btn_quik.setText(getString(R.string.dk1_quik_login));

		} else if (CommonUtil.quikLogin
				&& prefs.getString("account", null) == null) {
			setContentView(R.layout.dk1_req_quikgame);
			dk_btn_quik = (Button) findViewById(R.id.dk_btn_quik);
			dk_btn_other = (Button) findViewById(R.id.dk_btn_other);
			dk_btn_quik.setText(getString(R.string.dk1_register_phone));

		} else {
			final Intent intent = new Intent(this, LoginNoActivity.class);
			startActivity(intent);
			finish();
		}

		// The buttons are looked up only in the two branches that show the layout, so the
		// auto-login and redirect branches stop here.
		if (dk_btn_quik == null || dk_btn_other == null) {
			return;
		}
		dk_btn_quik.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The saved account is checked at click time. With one, the stored account and
				// password are posted as a login. Without one, a one-tap sign-up is posted using
				// the TelephonyManager device id.
				if (prefs.getString("account", null) != null) {
					CHANGTAG = CommonUtil.LOGINTAG;
					account = prefs.getString("account", null);
					password = prefs.getString("password", null);

					final HashMap<String, String> postValues = new HashMap<String, String>();
					postValues.put("velverelId", account);
					postValues.put("cipher", password);
					new LOGINCommitTask(CommonUtil.UdcUrls, postValues, CHANGTAG)
							.execute();
				} else {
					CHANGTAG = CommonUtil.SIGNUPTAG;
					final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

					final HashMap<String, String> postValues = new HashMap<String, String>();
					postValues.put("deviceId", tm.getDeviceId());

					new LOGINCommitTask(CommonUtil.UdcUrls, postValues, CHANGTAG)
							.execute();
				}
			}
		});
		dk_btn_other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(ProssActivity.this,
						LoginNoActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}

	Button dk_btn_quik = null;
	Button dk_btn_other = null;

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back reports "cancel" through LhzUtil.startGame. Returning false leaves the key
			// unconsumed.
			LhzUtil.startGame("cancel");

		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads stored user data every time the screen resumes.
		DataProvider.getInstance().readUserInfos(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private final class LOGINCommitTask extends DoPosLoginTask {

		public LOGINCommitTask(final String[] uris,
				final HashMap<String, String> postValues, final int postion) {
			super(uris, postValues, postion);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared so the handler can tell a missing response from one left by an earlier
			// request.
			CommonUtil.myuserInfo = null;
			LhzUtil.createDialog(ProssActivity.this, "网络连接中，请稍后...");
		}

		@Override
		protected void onPostExecute(final Void result) {

			super.onPostExecute(result);
			LhzUtil.closeDialog();
			final Message msg = Message.obtain();
			mHandler.sendMessage(msg);
		}
	}
}
