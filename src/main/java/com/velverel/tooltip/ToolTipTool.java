/*
 * Manages one floating popup whose menu entries open web pages or a support screen, shared through
 * an eagerly created static instance. Call init first: it inflates the layout, shows the popup at
 * the bottom-left of the activity's decor view, looks up the views and wires the click listeners.
 * Until then, the show and hide calls do nothing. The count field stops the window from being
 * built twice and lets destory tear it down once. URLs and the auto-hide flag are read when an
 * entry is clicked, so they may be set before or after init.
 */
package com.velverel.tooltip;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.velverel.dev.R;
import com.velverel.support.SupportActivity;

import name.wwd.util.CommonUtil;
import name.wwd.util.LhzUtil;

public class ToolTipTool {
    /**
     * Null before init and after destory; the show and hide methods use this null check to tell
     * whether the window exists.
     */
    private PopupWindow toolTipPopupWindow;
    /**
     * Strip of menu entries; showToolTip and hideToolTip change only this layout's visibility, not
     * the toggle button's.
     */
    private LinearLayout lySuspension_menu;
    private LinearLayout lyActivity;
    private LinearLayout lyNotice;
    private LinearLayout lyStrategy;
    private LinearLayout lySupport;
    /**
     * Layout that hideRootToolTip and showRootToolTip toggle, separately from the menu strip.
     */
    private LinearLayout toolTopLineLayout;

    private ImageButton ibToolbarSwitch;

    /**
     * Whether the menu strip is currently expanded; the toggle button inverts it, so it must stay
     * in step with the view.
     */
    private boolean isShown;

    private boolean autoHideToolTip;

    private String activityURL;
    private String noticeURL;
    private String strategyURL;

    private Activity mActivity;

    /**
     * Built once per process, so URLs and the auto-hide flag survive destory and apply to the next
     * init.
     */
    private static ToolTipTool instance = new ToolTipTool();

    private ToolTipTool (){
    }

    public static ToolTipTool getInstance () {
        return instance;
    }

    /**
     * INVISIBLE keeps the layout's space; before init or after destory this does nothing.
     */
    public void hideRootToolTip (){
        try {
            if (toolTopLineLayout != null)toolTopLineLayout.setVisibility(View.INVISIBLE);
        }catch (Exception e){
        }
    }
    /**
     * Also expands the menu strip, but only while CommonUtil.isMain is true.
     */
    public void showRootToolTip (){
        try {
            if (toolTopLineLayout != null)toolTopLineLayout.setVisibility(View.VISIBLE);
            if (CommonUtil.isMain) {
                showToolTip();
            }
        }catch (Exception e){
        }
    }

    /**
     * 0 means not built and 1 means built; init raises it and destory lowers it, so the calls must
     * come in pairs.
     */
    int count = 0;
    /**
     * Later calls return this without rebinding to a new Activity. A failure while building is
     * swallowed and resets count, so the next init call builds the window again.
     */
    public ToolTipTool init (final Activity mActivity){
        try{
        if (count == 0){
            count ++;
            this.mActivity = mActivity;
            // A null root means the XML root's layout params are dropped, and the popup size comes
            // from WRAP_CONTENT below.
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View contentView = inflater.inflate(R.layout.ww_suspension_window_left_view, null);
            //加载工具窗
            toolTipPopupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Needs the decor view to be attached; calling this too early throws, and the catch
            // below lets a later init try again.
            toolTipPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.LEFT|Gravity.BOTTOM, 0, 20);

            // If an id is missing here, the listener setup below throws, and the catch resets
            // count to 0.
            lyActivity = (LinearLayout) contentView.findViewById(R.id.ivActivity);
            lyNotice = (LinearLayout) contentView.findViewById(R.id.lyNotice);
            toolTopLineLayout = (LinearLayout)contentView.findViewById(R.id.toolTopLineLayout);
                    lyStrategy = (LinearLayout)contentView.findViewById(R.id.lyStrategy);
            lySupport = (LinearLayout) contentView.findViewById(R.id.lySupport);
            lySuspension_menu = (LinearLayout) contentView.findViewById(R.id.ly_suspension_menu);

            ibToolbarSwitch = (ImageButton)contentView.findViewById(R.id.ibToolbarSwitch);

            // Each listener reads its URL field at click time, so setters called after init still
            // take effect.
            lyActivity.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Auto-hide runs before the null check, so the menu collapses even when the
                    // click only shows the toast.
                    processAutoHide();
                    if (activityURL == null){
                        // With no URL set, the user sees a short toast and no page opens.
                        Toast.makeText(mActivity, "activityURL为空，不能进行次操作", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    openWebView(activityURL, "活动");
                }
            });

            lyNotice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    processAutoHide();
                    if (noticeURL == null){
                        Toast.makeText(mActivity, "noticeURL为空，不能进行次操作", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    openWebView(noticeURL, "公告");
                }
            });

            lyStrategy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    processAutoHide();
                    if (strategyURL == null){
                        Toast.makeText(mActivity, "strategyURL为空，不能进行次操作", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    openWebView(strategyURL, "攻略");
                    }
            });

            // Needs no URL and starts SupportActivity on every click.
            lySupport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    processAutoHide();
                    Intent intentSupport = new Intent(mActivity, SupportActivity.class);
                    mActivity.startActivity(intentSupport);
                }
            });
            // The toggle does not consult autoHideToolTip; it only flips the strip.
            ibToolbarSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isShown = !isShown;
                    if (isShown){
                        showToolTip();
                    }else{
                        hideToolTip();
                    }
                }
            });
            // Outside main mode the root layout starts invisible, and showRootToolTip can reveal
            // it later.
            if (!CommonUtil.isMain){
                hideRootToolTip();
            }
        }
        }catch (Exception e){
            // Lets a later init rebuild the window; fields already assigned are overwritten on
            // that rebuild.
            count = 0;
        }
        return this;
    }

    /**
     * Switches the button to the right selector, while hideToolTip uses the left one.
     */
    public void showToolTip (){
        try {
            if (toolTipPopupWindow != null) {
                isShown = true;
                lySuspension_menu.setVisibility(View.VISIBLE);

                ibToolbarSwitch.setBackgroundResource(R.drawable.dk1_suspension_btn_right_selector);
            }
        }catch (Exception e){
        }
    }

    public void hideToolTip (){
        try {
            if (toolTipPopupWindow != null) {
                isShown = false;
                lySuspension_menu.setVisibility(View.INVISIBLE);

                ibToolbarSwitch.setBackgroundResource(R.drawable.dk1_suspension_btn_left_selector);
            }
        }catch (Exception e){
        }
    }

    public void destory(){
        // Only the first matching call dismisses; a second destory without init does nothing.
        // References to the Activity and its views are dropped.
        if (count == 1){
            // Decremented before teardown, so a second call finds count at 0 and does nothing.
            count --;
            if (toolTipPopupWindow != null) {
                try {
                    toolTipPopupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With the views gone, the show and hide calls fall back to their null guard on the
            // popup.
            lyActivity = lyNotice = lyStrategy = lySupport = lySuspension_menu = toolTopLineLayout = null;
            ibToolbarSwitch = null;
            toolTipPopupWindow = null;
            mActivity = null;
        }

    }

    /**
     * The activity is the context for the loader; any exception it throws is discarded and nothing
     * is shown.
     */
    private void openWebView (String url, String title) {
        try {
        LhzUtil.loadweb(mActivity, title, url);
        }catch (Exception e){
        }
    }

    /**
     * isShown is set to false even when hideToolTip's null guard skipped the update.
     */
    private void processAutoHide(){
        if (autoHideToolTip){
            hideToolTip();
            isShown = false;
        }
    }

    public String getActivityURL() {
        return activityURL;
    }

    /**
     * These setters chain, for example getInstance().setActivityURL(a).setNoticeURL(b).init(act).
     */
    public ToolTipTool setActivityURL(String activityURL) {
        this.activityURL = activityURL;
        return this;
    }

    public String getStrategyURL() {
        return strategyURL;
    }

    public ToolTipTool setStrategyURL(String strategyURL) {
        this.strategyURL = strategyURL;
        return this;
    }

    public String getNoticeURL() {
        return noticeURL;
    }

    public ToolTipTool setNoticeURL(String noticeURL) {
        this.noticeURL = noticeURL;
        return this;
    }

    public boolean isAutoHideToolTip() {
        return autoHideToolTip;
    }

    /**
     * 为true时，当用户点击浮动按钮（活动，公告，攻略，反馈中的一个）时，浮动按钮列表自动隐藏
     */
    public ToolTipTool setAutoHideToolTip(boolean autoCloseToolTip) {
        // The parameter name differs from the field, but it sets the same auto-hide flag.
        this.autoHideToolTip = autoCloseToolTip;
        return this;
    }
}
