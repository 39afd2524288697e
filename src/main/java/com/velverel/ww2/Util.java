package com.velverel.ww2;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.velverel.tooltip.ToolTipTool;

import name.wwd.update.ProssActivity;
import name.wwd.util.CommonUtil;
import name.wwd.util.HTTPWaiGua;
import name.wwd.util.LhzUtil;

/**
 * 游戏界面（WW14）的公共部分：WW14.onCreate 设好 context 与 publicHand 后，最后调用 init()。
 */
public class Util {
	public static Activity context;
	public static Handler publicHand;

	/**
	 * 在 publicHand 上依次开始：工具窗（配置给的活动、公告、攻略页）、公告页（标记进入主界面）、登录。
	 */
	public static void init() {
		publicHand.post(new Runnable() {
			@Override
			public void run() {
				ToolTipTool.getInstance().init(context).setActivityURL(CommonUtil.huodongUrl)
						.setNoticeURL(HTTPWaiGua.getInstance().notice)
						.setStrategyURL(HTTPWaiGua.getInstance().strategy);
				LhzUtil.showWebview(context);
				context.startActivity(new Intent(context, ProssActivity.class));
			}
		});
	}
}
