/*
 * Shows a full-screen splash logo, resubmits any payment order left in the "alipay" preferences,
 * then hands off to UpdaterActivity. onCreate only prepares the window and opens the preferences,
 * and onResume does the work each time the screen comes forward. When a "sign" value is stored,
 * the four order fields are posted through CheckTask, whose result either clears them or writes
 * them back for a later retry. A 1.5 second fade on the logo ends by starting UpdaterActivity and
 * finishing this screen.
 */
package name.wwd.update;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.velverel.gamealipay.PayUitl;
import com.velverel.gamealipay.R;

import java.util.HashMap;

import name.wwd.util.DoPostTask;
import name.wwd.util.LhzUtil;

/**
 * Display the prologue of the application
 */
public final class Prologue extends Activity {

	SharedPreferences prefs;
	SharedPreferences.Editor editor ;
	/**
	 * The pending order as four strings: sign, content, userId and fee. CheckTask reads it back
	 * when the post completes.
	 */
	HashMap<String, String> zhifubaohashOrderInfo;
	

	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(com.velverel.dev.R.layout.activity_prologue);
		prefs = getSharedPreferences("alipay", MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	
		
		// A stored "sign" marks an order as pending. Without it nothing is posted.
		if (prefs.getString("sign", null) != null) {
			zhifubaohashOrderInfo = new HashMap<String, String>();
			zhifubaohashOrderInfo.put("sign",
					prefs.getString("sign", null));
			zhifubaohashOrderInfo.put(
					"content",
					prefs.getString("content", null));
			zhifubaohashOrderInfo.put(
					"userId",
					prefs.getString("userId", null));
			zhifubaohashOrderInfo.put(
					"fee",
					prefs.getString("fee", null));
			
			Log.e("sign", prefs.getString("sign", null));
			Log.e("content", prefs.getString("content", null));
			Log.e("userId", prefs.getString("userId", null));
			Log.e("fee", prefs.getString("fee", null));
			
			new CheckTask(PayUitl.zhihubaobuyUrls , zhifubaohashOrderInfo ,1).execute();
		}
		try {

			final PackageInfo myinfo = getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			// Saved as versionCode, a colon, then the package name, so version 12 gives text
			// starting "12:".
			LhzUtil.saveTxt(this, myinfo.versionCode + ":" + myinfo.packageName);

		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Opacity rises from 0.7 to 1.0 over 1500 ms. Navigation waits for the listener's
		// onAnimationEnd.
		final AlphaAnimation alphaAnimation = new AlphaAnimation(0.7F,
				1.0F);
		alphaAnimation.setDuration(1500L);
		findViewById(R.id.egamelogo).startAnimation(alphaAnimation);

		alphaAnimation.setAnimationListener(animationListener);
	}

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(final Animation animation) {

		}

		@Override
		public void onAnimationRepeat(final Animation animation) {

		}

		@Override
		public void onAnimationEnd(final Animation animation) {

			// Finishing the splash keeps Back from returning to it. The fade transition is set
			// right after startActivity and finish so that it applies.
			final Intent intent = new Intent();
			intent.setClass(Prologue.this, UpdaterActivity.class);
			startActivity(intent);
			Prologue.this.finish();
			Prologue.this.overridePendingTransition(R.anim.enteralpha,
					R.anim.exitalpha);
		}
	};
	private final class CheckTask extends DoPostTask {
		
		public CheckTask(String[] uris, HashMap<String, String> postValues,
				int text) {
			super(uris, postValues, text);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			Log.e("result" , "result:" + result);
			// Only a result of exactly "0" clears the order, and putString with null removes the
			// key, so the next onResume posts nothing. Any other result, null included, keeps the
			// order.
			if("0".equals(result))
			{
				editor.putString("sign", null);
				editor.putString("content", null);
				editor.putString("userId", null);
				editor.putString("fee", null);
			}else{
				editor.putString("sign",zhifubaohashOrderInfo.get("sign"));
				editor.putString("content", zhifubaohashOrderInfo.get("content"));
				editor.putString("userId", zhifubaohashOrderInfo.get("userId"));
				editor.putString("fee", zhifubaohashOrderInfo.get("fee"));
			}
			// commit writes synchronously, so the stored state is settled before the next onResume
			// reads it.
			editor.commit();
		}

	}
}
