/*
 * Lets a user recover the accounts bound to a phone number, using two requests: one asks for an
 * SMS verification code, the other sends the phone and code to look up the accounts. Both requests
 * go through LOGINCommitTask, which clears CommonUtil.myuserInfo, shows a progress dialog and,
 * when it completes, posts an empty message to mHandler. mHandler ignores the message and branches
 * on CHANGTAG, which each click sets before starting the task. While a code request is pending, a
 * background thread raises countdownSeconds once a second, and countdownHandler turns each tick
 * into the code button's label.
 */
package name.wwd.update;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.velverel.dev.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import name.wwd.util.CommonUtil;
import name.wwd.util.DoPosLoginTask;
import name.wwd.util.LhzUtil;

public class ForgetAccoutActivity extends Activity {
	Button dK_button_cencel,dk_code_get,dk_accpsw_find;
	LinearLayout dk_one_button,dk_two_button;
	EditText dk_code_input_edit,dk_phone_input_edit;
	ListView list;
	String message=null;
	/**
	 * Seconds since the last code request, written by the countdown thread and by mHandler and
	 * read by countdownHandler; 0 to 59 keep the button locked, 60 or more release it.
	 */
	int countdownSeconds=0;
	/**
	 * Identifies the request in flight; mHandler switches on this field rather than on its
	 * message, so it must be set before execute and match the tag passed to LOGINCommitTask.
	 */
	int CHANGTAG = 0;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dk1_layout_findaccout);
		// Adds this screen to the application's activity list, the list that ForgetActivity clears
		// with finishAllActivity.
		LoginMyApplication.getInstance().addActivity(this);
		dK_button_cencel=(Button)findViewById(R.id.dK_button_cencel);
		dk_code_get=(Button)findViewById(R.id.dk_code_get);
		dk_accpsw_find=(Button)findViewById(R.id.dk_accpsw_find);
		dk_one_button=(LinearLayout)findViewById(R.id.dk_one_button);
		dk_two_button=(LinearLayout)findViewById(R.id.dk_two_button);
		dk_code_input_edit=(EditText)findViewById(R.id.dk_code_input_edit);
		dk_phone_input_edit=(EditText)findViewById(R.id.dk_phone_input_edit);
		list=(ListView)findViewById(R.id.MyListView);
		dK_button_cencel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dk_code_get.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty phone, or one that LhzUtil.isMobileNO rejects, stops here, so neither a
				// request nor a countdown starts.
				if(LhzUtil.isNull(dk_phone_input_edit.getText().toString())||!LhzUtil.isMobileNO(dk_phone_input_edit.getText().toString())){
					Toast.makeText(ForgetAccoutActivity.this, ""+ getString(R.string.dk1_phonenum_rule_error), Toast.LENGTH_LONG).show();
				}
				else{
					// Set before execute so that mHandler treats the reply as an SMS code request.
					CHANGTAG=CommonUtil.SMSTAG;
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("phone", dk_phone_input_edit.getText().toString());
					hashMap.put("thirdId", message);
					hashMap.put("appname", LhzUtil.appname);
					new LOGINCommitTask(CommonUtil.UdcUrls, hashMap, CHANGTAG).execute();	
					// The count restarts at zero and the button is locked at once, so a second tap
					// cannot start another thread before the first tick arrives.
					countdownSeconds=0;
					dk_code_get.setClickable(false);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Each pass sleeps one second, increments the count and posts an empty
							// message. After the first tick the count is 1 and the button shows
							// 59. If mHandler sets the count to 60 during a sleep, the next tick
							// makes it 61, which releases the button and ends the loop.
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
			}
		});
		dk_accpsw_find.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty; unlike the code request, this path does not run
				// the phone through isMobileNO.
				if(LhzUtil.isNull(dk_code_input_edit.getText().toString())){
					Toast.makeText(ForgetAccoutActivity.this, ""+ getString(R.string.dk1_verifycode_error), Toast.LENGTH_LONG).show();
				}else if(LhzUtil.isNull(dk_phone_input_edit.getText().toString())){
					Toast.makeText(ForgetAccoutActivity.this, ""+ getString(R.string.dk1_phonenum_rule_error), Toast.LENGTH_LONG).show();
				}else{
					CHANGTAG=CommonUtil.LOOKUPTAG;
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("phone", dk_phone_input_edit.getText().toString());
					hashMap.put("verificationCode", dk_code_input_edit.getText().toString());
					new LOGINCommitTask(CommonUtil.UdcUrls, hashMap, CHANGTAG).execute();
				}
			}
		});

	}

	/**
	 * Created as a field while the activity is built, so it runs on that thread and can change the
	 * button. Counts 60 to 69 restore the label and the blue background. Below 60 the button shows
	 * the remaining seconds on gray, so a count of 45 shows 15. Counts of 70 or more change
	 * nothing.
	 */
	Handler countdownHandler = new Handler() {
	        public void handleMessage(Message msg) {
	    		if(countdownSeconds<70){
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
	        }
	     };
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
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
	 * Reads the shared CommonUtil.myuserInfo left by the request and picks a branch by CHANGTAG;
	 * each branch sets CHANGTAG to 1000 before acting.
	 */
	Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	switch (CHANGTAG) {
        	case CommonUtil.SMSTAG:
        		CHANGTAG=1000;
        		if(CommonUtil.myuserInfo==null){
        			Toast.makeText(ForgetAccoutActivity.this, "获取验证码失败,请稍后再试", Toast.LENGTH_LONG).show();
        			// Ends the countdown early: the next tick pushes the count past 60, which
        			// releases the button and stops the thread.
        			countdownSeconds=60;
        		}else{
        			Toast.makeText(ForgetAccoutActivity.this, ""+CommonUtil.myuserInfo.getMessage(),Toast.LENGTH_LONG).show();
        		}
			break;
        	case CommonUtil.BINDTAG:
        		CHANGTAG=1000;
        		if("200".equals(CommonUtil.myuserInfo.getResult())){
        			LhzUtil.startGame(ForgetAccoutActivity.this, message);
        		}else{
        			Toast.makeText(ForgetAccoutActivity.this, ""+CommonUtil.myuserInfo.getMessage(),Toast.LENGTH_LONG).show();
        		}
			break;
        	case CommonUtil.UPDATETAG:
        		CHANGTAG=1000;
			break;
        	case CommonUtil.LOOKUPTAG:
        		CHANGTAG=1000;
        		if(CommonUtil.myuserInfo==null){
        			Toast.makeText(ForgetAccoutActivity.this, "网络错误请稍后再试",Toast.LENGTH_LONG).show();
        		}else if("200".equals(CommonUtil.myuserInfo.getResult())){
        			// A 200 result with a null or empty userList means no account is bound to this
        			// phone.
        			if(CommonUtil.userList==null||CommonUtil.userList.size()==0){
        				Toast.makeText(ForgetAccoutActivity.this, "该手机没有绑定任何账号！",Toast.LENGTH_LONG).show();
        			}else{
            			// Each user becomes a row map whose four keys match the adapter's
            			// from-array below, with a label put in front of each value.
            			ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
            			for(int i =0;i<CommonUtil.userList.size();i++){
        		               HashMap<String, String> map = new HashMap<String, String>();
        		               map.put("thirdId", "第三方ID："+CommonUtil.userList.get(i).getThirdId());
        		               map.put("velverelId", "账    号 ："+CommonUtil.userList.get(i).getVelverelId());
        		               map.put("cipher", "密    码 ："+CommonUtil.userList.get(i).getCipher());
        		               map.put("server", "服务器 ："+CommonUtil.userList.get(i).getServer());
        		               mylist.add(map);
            			}
            			SimpleAdapter mSchedule = new SimpleAdapter(ForgetAccoutActivity.this, 
            					mylist,
            					R.layout.my_listitem,
            	                new String[] {"thirdId", "velverelId", "cipher", "server"},    
            	                new int[] {R.id.thirdId, R.id.velverelId, R.id.cipher, R.id.server});  
            			list.setAdapter(mSchedule);
            			// Hides the input panel and shows the result panel that holds the list.
            			dk_one_button.setVisibility(View.GONE);
            			dk_two_button.setVisibility(View.VISIBLE);
        			}
        		}else{
        			Toast.makeText(ForgetAccoutActivity.this, CommonUtil.myuserInfo.getMessage(),Toast.LENGTH_LONG).show();
        		}
			break;
        	case CommonUtil.BackpasswordTag:
        		CHANGTAG=1000;
        		if(CommonUtil.myuserInfo==null){
        			Toast.makeText(ForgetAccoutActivity.this, "网络错误请稍后再试",Toast.LENGTH_LONG).show();
        		}else{
        			Toast.makeText(ForgetAccoutActivity.this, ""+CommonUtil.myuserInfo.getMessage(),Toast.LENGTH_LONG).show();
        			// Only a 200 result closes the screen; any other result leaves it open after
        			// showing the server message.
        			if("200".equals(CommonUtil.myuserInfo.getResult())){
        				finish();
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
			// one; mHandler treats null as a network failure.
			CommonUtil.myuserInfo=null;
			LhzUtil.createDialog(ForgetAccoutActivity.this, "网络连接中，请稍后...");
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
