/*
 * Game activity on top of Cocos2d-x. It keeps the screen on and fills the shared static state in
 * Util and LhzUtil before calling Util.init. It also hooks analytics and LhzUtil calls into the
 * pause, resume and destroy callbacks.
 */
package com.velverel.wwdz;

import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager.LayoutParams;

import com.velverel.gamealipay.R;
import com.velverel.tooltip.ToolTipTool;
import com.velverel.ww2.Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.mobclickcpp.MobClickCppHelper;

import name.wwd.util.HTTPWaiGua;
import name.wwd.util.LhzUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class WW14 extends Cocos2dxActivity {

	static {
		// Runs when the class loads, before onCreate, so the native game code is in place before
		// the activity starts.
		System.loadLibrary("cocos2dcpp");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
				LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		LhzUtil.startNoti(this);
		MobClickCppHelper.init(this);
		Util.context = this;
		LhzUtil.appname = this.getString(R.string.app_name);
		// Created on the thread running onCreate, so posts to it run on that thread's Looper.
		Util.publicHand = new Handler();
		Util.init();
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// WW14 should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		LhzUtil.isgohome = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LhzUtil.endNoti(this);
		ToolTipTool.getInstance().destory();

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, not only the first, so it also runs after each return from the
		// background.
		LhzUtil.startCocosxGame(this, LhzUtil.thtrString);
		LhzUtil.checkbangbang(this,
				HTTPWaiGua.getInstance().waiguaBean.scanLevel);

	}

}
