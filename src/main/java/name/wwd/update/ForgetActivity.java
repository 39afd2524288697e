/*
 * Sets a new password for the account saved on the device, checked with an SMS verification code.
 * onCreate fills in the account and password and loads the saved thirdId from the "erzhan"
 * preferences. The code request sends that thirdId and the app name; the change request sends the
 * thirdId, account, new password and code. Both requests run through LOGINCommitTask, which clears
 * CommonUtil.myuserInfo, shows a dialog and then posts to mHandler, which branches on CHANGTAG. On
 * success the details are saved, finishAllActivity is called and LoginNoActivity is started, while
 * a countdown thread locks the code button for 60 seconds after each code request.
 */
package name.wwd.update;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velverel.dev.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import name.wwd.util.CommonUtil;
import name.wwd.util.DoPosLoginTask;
import name.wwd.util.LhzUtil;

public class ForgetActivity extends Activity {
	Button dK_button_cencel,dk_code_get,dk_accpsw_find;
	EditText dk_code_input_edit,dk_psw_input_edit,dk_account_input_edit;
	String message=null;
	/**
	 * Seconds since the last code request; the background thread raises it and countdownHandler
	 * reads it.
	 */
	int countdownSeconds=0;
	/**
	 * Identifies the request in flight; mHandler branches on it, so it is set before each execute.
	 */
	int CHANGTAG = 0;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dk1_layout_modify);
		LoginMyApplication.getInstance().addActivity(this);
		dK_button_cencel=(Button)findViewById(R.id.dK_button_cencel);
		dk_code_get=(Button)findViewById(R.id.dk_code_get);
		dk_accpsw_find=(Button)findViewById(R.id.dk_accpsw_find);
		dk_code_input_edit=(EditText)findViewById(R.id.dk_code_input_edit);
		dk_psw_input_edit=(EditText)findViewById(R.id.dk_psw_input_edit);
		dk_account_input_edit=(EditText)findViewById(R.id.dk_account_input_edit);
		
		
		// A missing key gives null, which setText shows as empty text, and message stays null when
		// no thirdId was saved.
		SharedPreferences sp = getSharedPreferences("erzhan", MODE_PRIVATE);
		dk_account_input_edit.setText(sp.getString("account", null));
		dk_psw_input_edit.setText(sp.getString("password", null));
		message = sp.getString("thirdId", null);
		
		dK_button_cencel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dk_accpsw_find.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code must be non-empty. CHANGTAG becomes MODIFYTAG before the password
				// check, so an empty password leaves the tag set without starting a request.
				if(LhzUtil.isNull(dk_code_input_edit.getText().toString())){
					Toast.makeText(ForgetActivity.this, ""+ getString(R.string.dk1_verifycode_null), Toast.LENGTH_LONG).show();
				}else{
					CHANGTAG=CommonUtil.MODIFYTAG;
					if(LhzUtil.isNull(dk_psw_input_edit.getText().toString())){
						Toast.makeText(ForgetActivity.this, ""+ getString(R.string.dk1_user_loginbaidu_namepwd_null), Toast.LENGTH_LONG).show();
					}else{
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("thirdId", message);
						hashMap.put("velverelId",dk_account_input_edit.getText().toString());
						hashMap.put("cipher", dk_psw_input_edit.getText().toString());
						hashMap.put("verificationCode", dk_code_input_edit.getText().toString());
						new LOGINCommitTask(CommonUtil.UdcUrls, hashMap, CHANGTAG).execute();
					}
				}
			}
		});
		dk_code_get.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No field is checked here; the request carries only the saved thirdId and the app
				// name.
				CHANGTAG=CommonUtil.SMSTAG;
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("thirdId", message);
				hashMap.put("appname", LhzUtil.appname);
				new LOGINCommitTask(CommonUtil.UdcUrls, hashMap, CHANGTAG).execute();	
				// The count restarts at zero and the button is locked at once, so a second tap
				// cannot start another thread.
				countdownSeconds=0;
				dk_code_get.setClickable(false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Each pass sleeps one second, increments the count and posts a message;
						// the loop ends after 60 ticks, so after 20 ticks the button shows 40.
						while(countdownSeconds<60){
							try {
								Thread.sleep(1000);
								Message msg = Message.obtain();
								countdownSeconds++;
								countdownHandler.sendMessage(msg);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
		});

	}

	Handler countdownHandler = new Handler() {
	        public void handleMessage(Message msg) {
	        	// There is no upper bound here: any count of 60 or more releases the button and
	        	// restores its blue background.
	        	if(countdownSeconds>=60){
	        		dk_code_get.setClickable(true);
	        		dk_code_get.setText(getString(R.string.dk1_btn_string_get_verify_code)+"");
	        		dk_code_get.setBackgroundResource(R.drawable.dk1_btn_small_blue_selector);
	        	}else{
	        		dk_code_get.setClickable(false);
	        		dk_code_get.setText((60-countdownSeconds)+" "+getString(R.string.dk1_get_verify_code_again));
	        		dk_code_get.setBackgroundColor(Color.GRAY);
	        	}
	        }
	     };
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Passes the key on, then closes the screen on Back; returning false reports the event as
		// not consumed.
		super.onKeyDown(keyCode, event);
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}
	/**
	 * Chooses a branch by CHANGTAG and reads the shared CommonUtil.myuserInfo; each branch sets
	 * CHANGTAG to 1000 before acting.
	 */
	Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	switch (CHANGTAG) {
        	case CommonUtil.LOGINTAG:
        		CHANGTAG=1000;
			break;
        	case CommonUtil.SMSTAG:
        		CHANGTAG=1000;
        		// A null result shows nothing, and unlike ForgetAccoutActivity it does not end the
        		// countdown early.
        		if(CommonUtil.myuserInfo!=null){
        			Toast.makeText(ForgetActivity.this, ""+CommonUtil.myuserInfo.getMessage(),Toast.LENGTH_LONG).show();
        		}
			break;
        	case CommonUtil.BINDTAG:
        		CHANGTAG=1000;
        		if("200".equals(CommonUtil.myuserInfo.getResult())){
        			LhzUtil.startGame(ForgetActivity.this, message);
        		}else{
        			Toast.makeText(ForgetActivity.this, ""+CommonUtil.myuserInfo.getMessage(),Toast.LENGTH_LONG).show();
        		}
			break;
        	case CommonUtil.BackpasswordTag:
        		CHANGTAG=1000;
        		if(CommonUtil.myuserInfo!=null){
        			if("200".equals(CommonUtil.myuserInfo.getResult())){
            			// Overwrites the account, password and thirdId keys that onCreate reads,
            			// using the reply; thirdId is taken from the reply's message, and
            			// appending "" turns a null into the text "null".
            			SharedPreferences sp = getSharedPreferences("erzhan", MODE_PRIVATE);
            			SharedPreferences.Editor editor = sp.edit();
            			editor.putString("account", CommonUtil.myuserInfo.getVelverelId()+"");
            			editor.putString("password", CommonUtil.myuserInfo.getCipher()+"");
            			editor.putString("thirdId", CommonUtil.myuserInfo.getMessage()+"");
            			editor.commit(); 
            			Toast.makeText(ForgetActivity.this, "账号找回成功",Toast.LENGTH_LONG).show();
        				LoginMyApplication.getInstance().finishAllActivity();
        				Intent intent = new Intent(ForgetActivity.this,LoginNoActivity.class);
        				startActivity(intent);
            			}else{
            			Toast.makeText(ForgetActivity.this, CommonUtil.myuserInfo.getMessage(),Toast.LENGTH_LONG).show();
            		}
				}
			break;
        	case CommonUtil.MODIFYTAG:
        		CHANGTAG=1000;
        		// A null result means no reply was stored for this request, because onPreExecute
        		// cleared it.
        		if(CommonUtil.myuserInfo==null){
    				Toast.makeText(ForgetActivity.this, "网络错误不能获取短信，请稍后再试",Toast.LENGTH_LONG).show();
        		}else{
        			if("200".equals(CommonUtil.myuserInfo.getResult())){
            			// Saves what the user typed, not the reply, along with the loaded thirdId,
            			// before closing the registered screens and opening LoginNoActivity.
            			LhzUtil.saveInfo(ForgetActivity.this, dk_account_input_edit.getText().toString(), dk_psw_input_edit.getText().toString(),message, true);
        				Toast.makeText(ForgetActivity.this, CommonUtil.myuserInfo.getMessage(),Toast.LENGTH_LONG).show();
        				LoginMyApplication.getInstance().finishAllActivity();
        				Intent intent = new Intent(ForgetActivity.this,LoginNoActivity.class);
        				startActivity(intent);
            			}else{
        				Toast.makeText(ForgetActivity.this, CommonUtil.myuserInfo.getMessage(),Toast.LENGTH_LONG).show();
        			}
        		}
        		
			break;
    		}
            super.handleMessage(msg);

        }
	};

	private final class LOGINCommitTask extends DoPosLoginTask {
		public LOGINCommitTask(String[] uri, HashMap<String, String> params,
				int postion) {
			super(uri, params, postion);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clears the shared result so that a reply from an earlier request is not read as this
			// one's.
			CommonUtil.myuserInfo=null;
			LhzUtil.createDialog(ForgetActivity.this, "网络连接中，请稍后...");
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			LhzUtil.closeDialog();
			// An empty message is enough, because mHandler decides what to do from CHANGTAG.
			Message msg = Message.obtain();
			mHandler.sendMessage(msg);
		}

	}	
	

}
