/*
 * Offers phone binding after registration. "Bind now" opens PhoneActivity with the message extra
 * and finishes this screen. "Later" and the Back key both hand that message to the game through
 * LhzUtil.startGame. The customer-service phone and QQ shown on screen come from HTTPWaiGua.
 */
package name.wwd.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velverel.dev.R;
import com.umeng.analytics.MobclickAgent;

import name.wwd.util.HTTPWaiGua;
import name.wwd.util.LhzUtil;

/**
 * 验证手机是否需要绑定
 */
public class UnPhoneActivity extends Activity {

	Button dk_btn_bind_phone;
	Button dk_btn_bind_phone_later;
	/**
	 * Third-party id passed in as the "message" extra. getStringExtra leaves it null when the
	 * starting intent has none.
	 */
	String message = null;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dk1_req_bind_phone);
		LoginMyApplication.getInstance().addActivity(this);
		message = getIntent().getStringExtra("message");
		dk_btn_bind_phone = (Button) findViewById(R.id.dk_btn_bind_phone);
		dk_btn_bind_phone_later = (Button) findViewById(R.id.dk_btn_bind_phone_later);
		dk_custom_phone = (TextView) findViewById(R.id.dk_custom_phone);
		dk_custom_qq = (TextView) findViewById(R.id.dk_custom_qq);
		dk_custom_phone.setText(HTTPWaiGua.getInstance().kefuphone);
		dk_custom_qq.setText(HTTPWaiGua.getInstance().kefuqq);
		// 立即绑定
		dk_btn_bind_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				// The message is forwarded so PhoneActivity can bind the phone to the same
				// account, and this screen is finished so Back skips it.
				final Intent intent = new Intent(UnPhoneActivity.this,
						PhoneActivity.class);
				intent.putExtra("message", message);
				startActivity(intent);
				finish();
			}
		});
		// 下次再绑定
		dk_btn_bind_phone_later.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				// 回调到游戏，并附带参数message
				LhzUtil.startGame(UnPhoneActivity.this,message);
			}
		});
	}
	TextView dk_custom_phone;
	TextView dk_custom_qq;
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
			// Back passes message to the game just like "later". Returning false leaves the key
			// unconsumed.
			LhzUtil.startGame(this,message);
		}
		return false;
	}
}
