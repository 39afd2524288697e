/*
 * Binds a phone number to an account, using the third id from the intent or from the "erzhan"
 * preferences. The user requests an SMS code, enters it, and submits phone, code and third id
 * through a background task. As on the login screen, CHANGTAG records which request is running,
 * and mHandler reads it together with CommonUtil.myuserInfo when the task ends. A worker thread
 * counts secondsElapsed up to 60 and posts to countdownHandler once per second; that handler
 * relabels the code button and re-enables it at the end.
 */
package name.wwd.update;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velverel.dev.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import name.wwd.util.CommonUtil;
import name.wwd.util.DoPosLoginTask;
import name.wwd.util.LhzUtil;

public class PhoneActivity extends Activity {
	/**
	 * These show the saved account and password as plain text views rather than editable fields.
	 */
	TextView dk_account_input_edit, dk_psw_input_edit;
	EditText dk_phone_input_edit, dk_code_input_edit;
	Button dk_code_get, dK_button_cencel, dk_accpsw_find;
	SharedPreferences sp;
	/**
	 * Third id sent with both requests and passed to startGame.
	 */
	String message = null;
	/**
	 * Ticks counted by the countdown thread and read by countdownHandler on the UI thread.
	 */
	int secondsElapsed = 0;
	int CHANGTAG = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dk1_layout_phone);
		LoginMyApplication.getInstance().addActivity(this);
		// The intent extra is used unless a saved account exists, in which case the preference
		// thirdId replaces it.
		message = getIntent().getStringExtra("message");
		dk_accpsw_find = (Button) findViewById(R.id.dk_accpsw_find);
		dK_button_cencel = (Button) findViewById(R.id.dK_button_cencel);
		dk_code_get = (Button) findViewById(R.id.dk_code_get);
		dk_code_input_edit = (EditText) findViewById(R.id.dk_code_input_edit);
		dk_phone_input_edit = (EditText) findViewById(R.id.dk_phone_input_edit);
		dk_account_input_edit = (TextView) findViewById(R.id.dk_account_input_edit);
		dk_psw_input_edit = (TextView) findViewById(R.id.dk_psw_input_edit);
		sp = getSharedPreferences("erzhan", Context.MODE_PRIVATE);
		if (sp.getString("account", null) != null) {
			this.message = sp.getString("thirdId", null);
			dk_account_input_edit.setText(sp.getString("account", null));
			dk_psw_input_edit.setText(sp.getString("password", null));
		}

		dK_button_cencel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		dk_accpsw_find.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The phone must pass isMobileNO and the code must be non-empty. Both failures
				// show the same usernotexist string.
				if (LhzUtil.isNull(dk_phone_input_edit.getText().toString())
						|| !LhzUtil.isMobileNO(dk_phone_input_edit.getText()
								.toString())) {
					Toast.makeText(PhoneActivity.this,
							"" + getString(R.string.dk1_user_login_usernotexist),
							Toast.LENGTH_LONG).show();
				} else if (LhzUtil.isNull(dk_code_input_edit.getText()
						.toString())) {
					Toast.makeText(PhoneActivity.this,
							"" + getString(R.string.dk1_user_login_usernotexist),
							Toast.LENGTH_LONG).show();
				} else {
					CHANGTAG = CommonUtil.BINDTAG;
					HashMap<String, String> httpParams = new HashMap<String, String>();
					httpParams.put("verificationCode", dk_code_input_edit
							.getText().toString());
					httpParams.put("thirdId", message);
					httpParams.put("phone", dk_phone_input_edit.getText()
							.toString());
					new LOGINCommitTask(CommonUtil.UdcUrls, httpParams,
							CHANGTAG).execute();
				}
			}
		});
		dk_code_get.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (LhzUtil.isNull(dk_phone_input_edit.getText().toString())
						|| !LhzUtil.isMobileNO(dk_phone_input_edit.getText()
								.toString())) {
					Toast.makeText(PhoneActivity.this,
							"" + getString(R.string.dk1_user_login_usernotexist),
							Toast.LENGTH_LONG).show();
				} else {
					CHANGTAG = CommonUtil.SMSTAG;
					HashMap<String, String> httpParams = new HashMap<String, String>();
					httpParams.put("phone", dk_phone_input_edit.getText()
							.toString());
					httpParams.put("thirdId", message);
					httpParams.put("appname", LhzUtil.appname);
					new LOGINCommitTask(CommonUtil.UdcUrls, httpParams,
							CHANGTAG).execute();
					// The counter is reset and the button disabled before the thread starts, so
					// repeated taps cannot start a second countdown while one runs.
					secondsElapsed = 0;
					dk_code_get.setClickable(false);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Each pass sleeps one second, then increments the counter and posts a
							// tick, which gives 60 ticks in all. An interrupted sleep skips the
							// increment, so the loop simply waits again.
							while (secondsElapsed < 60) {
								try {
									Thread.sleep(1000);
									Message msg2 = Message.obtain();
									secondsElapsed++;
									countdownHandler.sendMessage(msg2);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

						}
					}).start();

				}
			}
		});
		// A view keeps only one click listener, so this one replaces the finish() listener above.
		// Cancel therefore starts the game with the third id.
		dK_button_cencel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LhzUtil.startGame(PhoneActivity.this, message);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		// Back starts the game with the third id, and the method returns false in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LhzUtil.startGame(this, message);
		}
		return false;
	}

	/**
	 * Uses the three-argument DoPosLoginTask constructor and otherwise follows the same
	 * dialog-then-notify pattern as the login screen.
	 */
	private final class LOGINCommitTask extends DoPosLoginTask {

		public LOGINCommitTask(String[] uris,
				HashMap<String, String> httpParams, int postion) {
			super(uris, httpParams, postion);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtil.myuserInfo = null;
			LhzUtil.createDialog(PhoneActivity.this, "网络连接中，请稍后...");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			LhzUtil.closeDialog();
			Message msg2 = Message.obtain();
			mHandler.sendMessage(msg2);
		}

	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (CHANGTAG) {
			// Neither of these tags is set on this screen; they only reset the tag.
			case CommonUtil.LOGINTAG:
				CHANGTAG = 1000;
				break;
			case CommonUtil.SIGNUPTAG:
				CHANGTAG = 1000;
				break;
			case CommonUtil.SMSTAG:
				CHANGTAG = 1000;
				// A null result shows a network toast and returns early, skipping
				// super.handleMessage. Otherwise the server message is shown, whatever its result
				// code.
				if (CommonUtil.myuserInfo == null) {
					Toast.makeText(PhoneActivity.this, "网络错误不能获取短信，请稍后再试",
							Toast.LENGTH_LONG).show();
					return;
				} else {
					Toast.makeText(PhoneActivity.this,
							"" + CommonUtil.myuserInfo.getMessage(),
							Toast.LENGTH_LONG).show();
				}
				break;
			case CommonUtil.BINDTAG:
				CHANGTAG = 1000;
				if (CommonUtil.myuserInfo == null) {
					Toast.makeText(PhoneActivity.this, "网络错误，请稍后再试",
							Toast.LENGTH_LONG).show();
				} else if ("200".equals(CommonUtil.myuserInfo.getResult())) {
					Toast.makeText(
							PhoneActivity.this,
							CommonUtil.myuserInfo.getMessage() + ",正在进入游戏",
							Toast.LENGTH_LONG).show();
					// On a "200" result, the saved account and password are stored again with the
					// third id, marked as bound, and the game is started.
					LhzUtil.saveInfo(PhoneActivity.this,
							sp.getString("account", null),
							sp.getString("password", null), message, true);
					LhzUtil.startGame(PhoneActivity.this, message);
				} else {
					Toast.makeText(PhoneActivity.this,
							"" + CommonUtil.myuserInfo.getMessage(),
							Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);

		}

	};
	// Updates the verification code button once per second during the 60 second countdown
	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For example, after three ticks secondsElapsed is 3, so the label reads 57 followed
			// by the retry text on a gray background. At 60 the blue selector and clickability
			// come back. The 70-and-above branch does nothing.
			if (secondsElapsed >= 70) {
			} else if (secondsElapsed >= 60) {
				dk_code_get.setClickable(true);
				dk_code_get.setText("" + getString(R.string.dk1_btn_string_get_verify_code));
				dk_code_get.setBackgroundResource(R.drawable.dk1_btn_small_blue_selector);
			} else {
				dk_code_get.setClickable(false);
				dk_code_get.setText("" + (60 - secondsElapsed) + " "
						+ getString(R.string.dk1_get_verify_code_again));
				dk_code_get.setBackgroundColor(Color.GRAY);
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics resume pairs with the onPause call below.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
