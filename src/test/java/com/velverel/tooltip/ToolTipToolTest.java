package com.velverel.tooltip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.velverel.dev.R;
import com.velverel.support.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolTipToolTest {
	private static String title() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dk_tv_title)).getText().toString();
	}

	@Test
	public void theButtonsOpenTheirPagesAndTheChatAndTheSwitchFoldsTheMenu() throws Exception {
		// the singleton outlives the game screens of other tests: start folded
		java.lang.reflect.Field shown = ToolTipTool.class.getDeclaredField("isShown");
		shown.setAccessible(true);
		shown.setBoolean(ToolTipTool.getInstance(), false);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ToolTipTool tool = ToolTipTool.getInstance().setActivityURL("http://gate.example/a.html")
				.setNoticeURL(null).setStrategyURL("http://gate.example/s.html").setAutoHideToolTip(false);
		tool.init(activity);
		try {
			View content = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
			View menu = content.findViewById(R.id.ly_suspension_menu);
			View toggle = content.findViewById(R.id.ibToolbarSwitch);
			toggle.performClick();
			assertEquals(View.VISIBLE, menu.getVisibility());

			content.findViewById(R.id.ivActivity).performClick();
			assertEquals("活动", title());
			content.findViewById(R.id.lyNotice).performClick();
			assertEquals("noticeURL为空，不能进行次操作", ShadowToast.getTextOfLatestToast());
			content.findViewById(R.id.lySupport).performClick();
			assertEquals(SupportActivity.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			assertEquals(View.VISIBLE, menu.getVisibility());

			tool.setAutoHideToolTip(true);
			content.findViewById(R.id.lyStrategy).performClick();
			assertEquals("攻略", title());
			assertEquals(View.INVISIBLE, menu.getVisibility());
			toggle.performClick();
			assertEquals(View.VISIBLE, menu.getVisibility());
			toggle.performClick();
			assertEquals(View.INVISIBLE, menu.getVisibility());
		} finally {
			tool.destory();
		}
	}
}
