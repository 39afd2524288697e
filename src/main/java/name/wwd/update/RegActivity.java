/*
 * Lets a newly signed-up user keep or edit the account name and password the server generated, and
 * binds them to the third-party id held in message. onCreate fills the fields from
 * CommonUtil.myuserInfo, so this screen must be started while that object is set, as after a
 * successful sign-up. The register button posts an UPDATETAG request through LOGINCommitTask. When
 * it completes, mHandler checks CHANGTAG and CommonUtil.myuserInfo; on success it saves the
 * credentials and moves to UnPhoneActivity to offer phone binding.
 */
package name.wwd.update;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velverel.dev.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import name.wwd.util.CommonUtil;
import name.wwd.util.DoPosLoginTask;
import name.wwd.util.HTTPWaiGua;
import name.wwd.util.LhzUtil;

public class RegActivity extends Activity {

	Button dk_btn_register_comm;
	EditText dk_account_input_edit_register;
	EditText dk_pwd_input_edit_register;
	/**
	 * Pending request tag read by mHandler after LOGINCommitTask finishes. In this class the
	 * register button sets it to UPDATETAG, and the handler resets it to 1000.
	 */
	int CHANGTAG = 0;
	/**
	 * Third-party id copied from the sign-up response. It is kept here because each new request
	 * clears CommonUtil.myuserInfo.
	 */
	String message;
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (CHANGTAG) {
			case CommonUtil.LOGINTAG:
				CHANGTAG = 1000;
				// Failure or a non-"200" result reports "error" to the game. On success, a bound
				// account goes straight to the game and an unbound one to UnPhoneActivity. In both
				// cases the typed account, password and message are stored in "erzhan".
				if (CommonUtil.myuserInfo == null
						|| !"200".equals(CommonUtil.myuserInfo.getResult())) {
					LhzUtil.startGame("error");

					break;
				} else {
					if (CommonUtil.myuserInfo.isBind()) {
						LhzUtil.startGame(RegActivity.this, message);
					} else {
						// 需要绑定手机
						final Intent intent = new Intent(RegActivity.this,
								UnPhoneActivity.class);
						intent.putExtra("message", message);
						startActivity(intent);
					}
					final SharedPreferences sp = getSharedPreferences("erzhan",
							MODE_PRIVATE);
					final SharedPreferences.Editor editor = sp.edit();
					editor.putString("account",
							"" + dk_account_input_edit_register.getText().toString());
					editor.putString("password",
							"" + dk_pwd_input_edit_register.getText().toString());
					editor.putString("thirdId",
							"" + message);
					editor.commit();
					// 保存信息
				}

				break;

			case CommonUtil.SIGNUPTAG:
				CHANGTAG = 1000;

				if (CommonUtil.myuserInfo == null) {
					LhzUtil.startGame("error");
					break;
				}
				// A successful sign-up opens a fresh RegActivity, which reads the new user info in
				// its onCreate.
				if ("200".equals(CommonUtil.myuserInfo.getResult())) {
					Toast.makeText(RegActivity.this, "注册成功，请记录下账号密码", Toast.LENGTH_LONG)
							.show();
					final Intent intent = new Intent(RegActivity.this,
							RegActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(RegActivity.this, "注册失败，请检测网络稍后再试", Toast.LENGTH_LONG)
							.show();
				}
				break;
			// SMSTAG and BINDTAG only consume the tag, with no other effect.
			case CommonUtil.SMSTAG:
				CHANGTAG = 1000;

				break;
			case CommonUtil.BINDTAG:
				CHANGTAG = 1000;
				break;
			case CommonUtil.UPDATETAG:// 账号绑定
				CHANGTAG = 1000;
				// A null response only shows a toast. With "200", the credentials are saved with
				// bind flag false and UnPhoneActivity opens. The server's message is shown for any
				// non-null response, success or failure.
				if (CommonUtil.myuserInfo == null) {
					Toast.makeText(RegActivity.this, "网络错误请稍后再试", Toast.LENGTH_LONG).show();
					break;
				}
				if ("200".equals(CommonUtil.myuserInfo.getResult())) {
					// 保存信息
					LhzUtil.saveInfo(RegActivity.this, dk_account_input_edit_register.getText().toString(), dk_pwd_input_edit_register.getText().toString(), message,false);
					final Intent intent = new Intent(RegActivity.this,
							UnPhoneActivity.class);
					intent.putExtra("message", message);
					startActivity(intent);
				}
				Toast.makeText(RegActivity.this,"" + CommonUtil.myuserInfo.getMessage(),
						Toast.LENGTH_LONG).show();

				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	};

	TextView dk_custom_phone;
	TextView dk_custom_qq;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dk1_user_register);
		dk_btn_register_comm = (Button) findViewById(R.id.dk_btn_register_comm);
		dk_account_input_edit_register = (EditText) findViewById(R.id.dk_account_input_edit_register);
		dk_pwd_input_edit_register = (EditText) findViewById(R.id.dk_pwd_input_edit_register);
		// Read before any request, because LOGINCommitTask.onPreExecute sets CommonUtil.myuserInfo
		// to null.
		message = CommonUtil.myuserInfo.getMessage();
		dk_account_input_edit_register.setText(""
				+ CommonUtil.myuserInfo.getVelverelId());
		dk_pwd_input_edit_register.setText(""
				+ CommonUtil.myuserInfo.getCipher());

		dk_custom_phone = (TextView) findViewById(R.id.dk_custom_phone);
		dk_custom_qq = (TextView) findViewById(R.id.dk_custom_qq);
		dk_custom_phone.setText(HTTPWaiGua.getInstance().kefuphone);
		dk_custom_qq.setText(HTTPWaiGua.getInstance().kefuqq);
		LoginMyApplication.getInstance().addActivity(this);
		dk_btn_register_comm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				// Both fields must pass LhzUtil.isNull as non-empty. Otherwise a toast is shown
				// and nothing is posted.
				if(LhzUtil.isNull(dk_account_input_edit_register.getText().toString()) 
						|| LhzUtil.isNull(dk_pwd_input_edit_register.getText().toString()))
				{
					Toast.makeText(RegActivity.this,getString(R.string.dk1_user_loginbaidu_namepwd_null) , Toast.LENGTH_LONG).show();
					return;
				}
				// 设置账号密码进行绑定
				CHANGTAG = CommonUtil.UPDATETAG;
				// thirdId ties the chosen velverelId and cipher to the account the server created.
				final HashMap<String, String> postValues = new HashMap<String, String>();
				postValues.put("thirdId",""+message);
				postValues.put("velverelId",
						dk_account_input_edit_register.getText().toString());
				postValues.put("cipher",
						dk_pwd_input_edit_register.getText().toString());
				new LOGINCommitTask(CommonUtil.UdcUrls, postValues, CHANGTAG)
				.execute();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back reports "cancel" to the game. Returning false leaves the key unconsumed.
			LhzUtil.startGame("cancel");
		}
		return false;
	}

	private final class LOGINCommitTask extends DoPosLoginTask {

		public LOGINCommitTask(final String[] uris,
				final HashMap<String, String> postValues, final int postion) {
			super(uris, postValues, postion);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared so that a null after the request means no response arrived.
			CommonUtil.myuserInfo = null;
			LhzUtil.createDialog(RegActivity.this, "网络连接中，请稍后...");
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
