/*
 * Shows a login screen that fills account and password from saved preferences or from cached
 * accounts, validates them, and sends login, sign-up or bind requests through a background task.
 * Each button stores its tag in CHANGTAG before starting LOGINCommitTask. When the task ends it
 * posts an empty message to mHandler, which reads CHANGTAG and the shared CommonUtil.myuserInfo
 * result to pick the next screen. CommonUtil.myuserInfo is cleared on create and before each
 * request, so the handler sees only the latest result and treats null as a failed request.
 */
package name.wwd.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velverel.dev.R;
import com.velverel.initerzhan.bean.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import name.wwd.util.CommonUtil;
import name.wwd.util.DataProvider;
import name.wwd.util.DoPosLoginTask;
import name.wwd.util.HTTPWaiGua;
import name.wwd.util.LhzUtil;

public class LoginNoActivity extends Activity {
	ImageButton dk_account_pop_fold_unfold;
	TextView tip_show;
	TextView dk_btn_forgot_pwd;
	Button dk_btn_login;
	Button dk_btn_register_phone;
	Button dk_btn_find;
	EditText dk_account_input_edit;
	EditText dk_pwd_input_edit;
	TextView dk_custom_phone;
	TextView dk_custom_qq;
	SharedPreferences sp;
	/**
	 * Third id, read from preferences on create or taken from the first cached account's message
	 * on resume.
	 */
	String message;
	AlertDialog alertDialog;
	/**
	 * Tag of the request in flight. It is 0 before any request, is set from a CommonUtil tag
	 * constant before each task starts, and is reset to 1000 once mHandler has handled the result.
	 */
	int CHANGTAG = 0;
	String trString = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dk1_user_login_duoku);
		// Cleared so that a result left by another screen is not read as this screen's response.
		CommonUtil.myuserInfo = null;
		LoginMyApplication.getInstance().addActivity(this);
		dk_account_pop_fold_unfold = (ImageButton) findViewById(R.id.dk_account_pop_fold_unfold);
		tip_show = (TextView) findViewById(R.id.tip_show);
		dk_btn_forgot_pwd = (TextView) findViewById(R.id.dk_btn_forgot_pwd);
		dk_btn_login = (Button) findViewById(R.id.dk_btn_login);
		dk_btn_register_phone = (Button) findViewById(R.id.dk_btn_register_phone);
		dk_btn_find = (Button) findViewById(R.id.dk_btn_find);
		dk_account_input_edit = (EditText) findViewById(R.id.dk_account_input_edit);
		dk_pwd_input_edit = (EditText) findViewById(R.id.dk_pwd_input_edit);

		dk_custom_phone = (TextView) findViewById(R.id.dk_custom_phone);
		dk_custom_qq = (TextView) findViewById(R.id.dk_custom_qq);
		// The same "erzhan" preferences file is read by PhoneActivity, so both screens see the
		// same saved account.
		sp = getSharedPreferences("erzhan", Context.MODE_PRIVATE);

		// Support phone and QQ contacts come from the shared HTTPWaiGua instance.
		dk_custom_phone.setText(HTTPWaiGua.getInstance().kefuphone);
		dk_custom_qq.setText(HTTPWaiGua.getInstance().kefuqq);

		// The bind button stays hidden unless a saved account exists, in which case the inputs are
		// prefilled with its account and password.
		dk_btn_forgot_pwd.setVisibility(View.GONE);
		if (sp.getString("account", null) != null) {
			this.message = sp.getString("thirdId", null);
			dk_account_input_edit.setText(sp.getString("account", null));
			dk_pwd_input_edit.setText(sp.getString("password", null));
			dk_btn_forgot_pwd.setVisibility(View.VISIBLE);
		}
		dk_account_pop_fold_unfold.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds one list item per cached account from its velverel id. The array is built
				// before the size check, so an empty list gives an empty array and only the toast
				// is shown.
				if (DataProvider.getInstance().userInfos != null) {
					final String[] items = new String[DataProvider
							.getInstance().userInfos.size()];
					for (int i = 0; i < DataProvider.getInstance().userInfos
							.size(); i++) {
						items[i] = DataProvider.getInstance().userInfos.get(i)
								.getVelverelId();
					}
					if (DataProvider.getInstance().userInfos.size() == 0) {
						Toast.makeText(LoginNoActivity.this, "当前缓存没有账号,请先生成账号", Toast.LENGTH_LONG)
								.show();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								LoginNoActivity.this);
						alertDialog = builder.create();
						builder.setTitle("请选择账号")
								.setItems(items,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int position) {
												Toast.makeText(
														LoginNoActivity.this,
														"选择了" + items[position],
														Toast.LENGTH_SHORT).show();
												// position indexes userInfos directly, because items
												// was filled in the same order.
												final UserInfo user = DataProvider
														.getInstance().userInfos
														.get(position);
												dk_account_input_edit
														.setText(user
																.getVelverelId());
												dk_pwd_input_edit.setText(user
														.getCipher());
												alertDialog.dismiss();
											}
										})
								.setPositiveButton(
										"取 消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												alertDialog.dismiss();
											}
										}).show();
					}

				} else {
					Toast.makeText(LoginNoActivity.this, "当前缓存没有账号,请先生成账号", Toast.LENGTH_LONG)
							.show();
				}

			}
		});
		dk_btn_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tip_show.setText("");
				// Records the login tag so that mHandler runs the login branch when the task
				// finishes.
				CHANGTAG = CommonUtil.LOGINTAG;
				// The account must be non-empty and pass isLetterDigit, and it is checked before
				// the password. The first failing check shows a toast, and no request is sent.
				if (LhzUtil.isNull(dk_account_input_edit.getText().toString())
						|| !LhzUtil.isLetterDigit(dk_account_input_edit
								.getText().toString())) {
					Toast.makeText(
							LoginNoActivity.this,
							""
									+ getString(R.string.dk1_user_register_nameerror),
							Toast.LENGTH_LONG).show();
				} else if (LhzUtil.isNull(dk_pwd_input_edit.getText()
						.toString())
						|| !LhzUtil.isLetterDigit(dk_pwd_input_edit.getText()
								.toString())) {
					Toast.makeText(
							LoginNoActivity.this,
							"" + getString(R.string.dk1_user_pwd_error),
							Toast.LENGTH_LONG).show();
				} else {
					// The login request carries only the velverelId and cipher fields, taken from
					// the two inputs.
					HashMap<String, String> httpParams = new HashMap<String, String>();
					httpParams.put("velverelId", dk_account_input_edit.getText()
							.toString());
					httpParams.put("cipher", dk_pwd_input_edit.getText()
							.toString());
					new LOGINCommitTask(CommonUtil.UdcUrls, httpParams,
							CHANGTAG, true).execute();
				
				}
			}
		});
		dk_btn_register_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sign-up needs no input: it sends only the device id read from TelephonyManager.
				CHANGTAG = CommonUtil.SIGNUPTAG;
				final TelephonyManager tm = (TelephonyManager) getSystemService(Activity.TELEPHONY_SERVICE);
				HashMap<String, String> httpParams = new HashMap<String, String>();
				httpParams.put("deviceId", tm.getDeviceId());
				new LOGINCommitTask(CommonUtil.UdcUrls, httpParams, CHANGTAG,
						true).execute();
			}
		});
		dk_btn_forgot_pwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Uses the same checks and parameters as login. Only the BINDTAG tag differs, and
				// it routes the result to the bind branch of mHandler.
				CHANGTAG = CommonUtil.BINDTAG;
				if (LhzUtil.isNull(dk_account_input_edit.getText().toString())
						|| !LhzUtil.isLetterDigit(dk_account_input_edit
								.getText().toString())) {
					Toast.makeText(
							LoginNoActivity.this,
							"" + getString(R.string.dk1_user_register_nameerror),
							Toast.LENGTH_LONG).show();
				} else if (LhzUtil.isNull(dk_pwd_input_edit.getText()
						.toString())
						|| !LhzUtil.isLetterDigit(dk_pwd_input_edit.getText()
								.toString())) {
					Toast.makeText(
							LoginNoActivity.this,
							"" + getString(R.string.dk1_user_pwd_error),
							Toast.LENGTH_LONG).show();
				} else {
					HashMap<String, String> httpParams = new HashMap<String, String>();
					httpParams.put("velverelId", dk_account_input_edit.getText()
							.toString());
					httpParams.put("cipher", dk_pwd_input_edit.getText()
							.toString());
					new LOGINCommitTask(CommonUtil.UdcUrls, httpParams,
							CHANGTAG, true).execute();
				}
			}
		});
		dk_btn_find.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(LoginNoActivity.this,
						ForgetAccoutActivity.class);
				startActivity(i);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		// The back key passes "cancel" to LhzUtil.startGame, and the method returns false in every
		// case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LhzUtil.startGame("cancel");
		}
		return false;
	}

	/**
	 * Wraps DoPosLoginTask so that a progress dialog shows while the request runs and mHandler is
	 * notified on the UI thread when it ends.
	 */
	private final class LOGINCommitTask extends DoPosLoginTask {

		public LOGINCommitTask(String[] uris,
				HashMap<String, String> httpParams, int postion, boolean type) {
			super(uris, httpParams, postion, type);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared before the request, so a null result afterwards counts as a failure.
			CommonUtil.myuserInfo = null;
			LhzUtil.createDialog(LoginNoActivity.this, "网络连接中，请稍后...");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			LhzUtil.closeDialog();
			// The message carries no data; mHandler decides what to do from CHANGTAG alone.
			Message msg2 = Message.obtain();
			mHandler.sendMessage(msg2);
		}

	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (CHANGTAG) {
			case CommonUtil.LOGINTAG:
				CHANGTAG = 1000;
				// A login succeeds only when the result is "200". The credentials, message and
				// bind flag are then saved. A bound account starts the game with its message; an
				// unbound one opens UnPhoneActivity with the message as an extra.
				if (CommonUtil.myuserInfo != null
						&& "200".equals(CommonUtil.myuserInfo.getResult())) {
					LhzUtil.saveInfo(LoginNoActivity.this,
							dk_account_input_edit.getText().toString(),
							dk_pwd_input_edit.getText().toString(),
							CommonUtil.myuserInfo.getMessage(),
							CommonUtil.myuserInfo.isBind());
					if(CommonUtil.myuserInfo.isBind()){
						LhzUtil.startGame(LoginNoActivity.this,
								CommonUtil.myuserInfo.getMessage());	
					}else{
						Intent i = new Intent(LoginNoActivity.this,
								UnPhoneActivity.class);
						i.putExtra("message", CommonUtil.myuserInfo.getMessage());
						startActivity(i);
					}
				} else {
					// Any other outcome, including a null result, shows the error inline in
					// tip_show rather than as a toast.
					tip_show.setText(getString(R.string.dk1_username_or_pwd_error));
				}
				break;
			case CommonUtil.SIGNUPTAG:
				CHANGTAG = 1000;
				// A null result hands "error" to startGame. A "200" result opens RegActivity. Any
				// other result only shows a failure toast.
				if (CommonUtil.myuserInfo == null) {
					LhzUtil.startGame("error");
				} else if ("200".equals(CommonUtil.myuserInfo.getResult())) {
					Toast.makeText(LoginNoActivity.this, "注册成功，请记录下账号密码",
							Toast.LENGTH_LONG).show();
					Intent i = new Intent(LoginNoActivity.this,
							RegActivity.class);
					startActivity(i);
				} else {
					Toast.makeText(LoginNoActivity.this, "注册失败，请检测网络稍后再试",
							Toast.LENGTH_LONG).show();
				}
				break;
			case CommonUtil.BINDTAG:
				CHANGTAG = 1000;
				if (CommonUtil.myuserInfo != null
						&& "200".equals(CommonUtil.myuserInfo.getResult())) {
							// When the account is already bound, ForgetActivity opens. When it is
							// not, the credentials are saved and the user is sent to
							// UnPhoneActivity to bind a phone.
							if(CommonUtil.myuserInfo.isBind()){
								Intent i = new Intent(LoginNoActivity.this,
										ForgetActivity.class);
								startActivity(i);
							}else{
								LhzUtil.saveInfo(LoginNoActivity.this,
										dk_account_input_edit.getText().toString(),
										dk_pwd_input_edit.getText().toString(),
										CommonUtil.myuserInfo.getMessage(),
										CommonUtil.myuserInfo.isBind());
								Toast.makeText(
										LoginNoActivity.this,
										getString(R.string.dk1_tv_string_req_bind_msg_2),
										Toast.LENGTH_LONG).show();
								Intent i = new Intent(LoginNoActivity.this,
										UnPhoneActivity.class);
								i.putExtra("message", CommonUtil.myuserInfo.getMessage());
								startActivity(i);
							}
				} else {
					// A null or non-"200" bind result hands "error" to startGame.
					LhzUtil.startGame("error");
				}
				break;
			
			default:
			
				break;
			
			}
			super.handleMessage(msg);

		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		try {
			// The fields are filled only when no account is saved, and then from the first cached
			// account. If userInfos is null, size() throws and the empty catch leaves the fields
			// as they are.
			if (sp.getString("account", null) == null&&DataProvider.getInstance().userInfos.size()>0) {
			
					message = DataProvider.getInstance().userInfos.get(0).getMessage();
					dk_account_input_edit.setText(DataProvider.getInstance().userInfos.get(0).getVelverelId());
					dk_pwd_input_edit.setText(DataProvider.getInstance().userInfos.get(0).getCipher());
					dk_btn_forgot_pwd.setVisibility(View.VISIBLE);
				
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics pause pairs with the onResume call.
		MobclickAgent.onPause(this);
	}
}
