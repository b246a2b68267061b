/*
 * Shows a full-screen plugin dialog whose title and body explain the script recorder, as a feature
 * introduction when mode is 0 or as a question-and-answer guide when mode is 1. initViews inflates
 * the layout through PluginViewLoader and ThemeReplacer and looks up the views. onCreate then
 * sizes the window, installs the lifecycle listener and the touch and click handlers, and fills in
 * the text. The shown and dismissed callbacks share startTime and recordStats, so each showing is
 * timed and reported once when it closes.
 */
package com.gh.accelerator.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gh.accelerator.accplugin.R;

public class IntroDialog extends BaseMenuDialog {

    public RelativeLayout outsideMaskLayout;
    public LinearLayout rootLayout;
    public TextView titleView;
    public TextView introductionView;
    public RelativeLayout closeLayout;

    /**
     * Optional. onDismissed checks it for null and calls it before the viewing time is measured
     * and reported.
     */
    public DismissListener dismissListener;
    public interface DismissListener {
        void onDismiss();
    }

    public long startTime;
    public long duration;
    /**
     * Replaced by a new RecordStats each time the dialog is shown, so its counters describe one
     * showing only. The close button and onDismissed both write into that instance.
     */
    public RecordStats recordStats;
    public int mode; //0=介绍 1=教学

    /**
     * The mode is stored here because onCreate, which runs when the dialog is first shown, reads
     * it to pick the text, and onShown copies it into the stats.
     */
    public IntroDialog(Activity activity, int mode) {
        super(activity, 6, false);
        this.mode = mode;
    }

    @Override
    public boolean initViews() {
        try {
            PluginViewLoader loader = new PluginViewLoader(getOwnerActivity());
            // Inflation goes through the plugin's own resources. If PluginViewLoader throws
            // LoadException, the trace is printed and initViews returns false instead of throwing.
            View root = new ThemeReplacer().loadView(loader.activity, loader.resources, false, R.layout.dialog_introduction, null, false);
            setContentView(root);

            outsideMaskLayout = findViewById(R.id.rl_outside_mask);
            rootLayout = findViewById(R.id.rl_root);
            titleView = findViewById(R.id.tv_title);
            introductionView = findViewById(R.id.iv_introduction);
            closeLayout = findViewById(R.id.rl_close);
        } catch (PluginViewLoader.LoadException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without ready content, none of the views looked up in initViews are used, so the method
        // stops right after the base setup.
        if (!contentReady) return;

        Window window = getWindow();
        if (window != null) {
            // Filling the screen lets the outside mask receive touches anywhere around the card.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        lifecycleListener = new LifecycleListener() {
            @Override
            public void onShown(BaseMenuDialog baseDialog) {
                startTime = UnscaleTimeUtils.getInstance().getCurrentTime();

                recordStats = new RecordStats();
                // Because the instance was just created, showCount is always 1 at this point.
                recordStats.showCount++;
                recordStats.mode = mode;
            }

            @Override
            public void onCancelled(BaseMenuDialog baseDialog) {

            }

            @Override
            public void onDismissed(BaseMenuDialog baseDialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }

                // Example: shown at 10,000 ms and dismissed at 16,500 ms gives a duration of
                // 6,500. That reaches the 5,000 threshold, so longViewCount becomes 1 before the
                // stats are sent.
                duration = UnscaleTimeUtils.getInstance().getCurrentTime() - startTime;
                recordStats.duration = duration;
                if (recordStats.duration >= 5000L) {
                    recordStats.longViewCount ++;
                }
                recordStats.execute();
            }
        };

        // The mask is fully transparent, so it catches outside taps without dimming anything.
        outsideMaskLayout.setBackgroundColor(Color.parseColor("#00000000"));
        outsideMaskLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN is tested, yet the listener returns true for every action, so
                // the mask consumes the whole gesture.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    final int x = (int) motionEvent.getX();
                    final int y = (int) motionEvent.getY();
                    final Rect dialogRect = new Rect();
                    rootLayout.getHitRect(dialogRect);
                    int touchSlop = ViewConfiguration.get(getOwnerActivity()).getScaledTouchSlop();
                    // A negative inset enlarges the card's hit rectangle by the touch slop on each
                    // side. For example, (100, 200, 500, 600) with a slop of 8 becomes (92, 192,
                    // 508, 608), so a tap at (95, 195) keeps the dialog open.
                    dialogRect.inset(-touchSlop, -touchSlop);
                    if (!dialogRect.contains(x, y)) {
                        // notifyCancelled comes before dismiss, so the cancelled callback runs
                        // first and onDismissed, which reports the stats, runs after it.
                        notifyCancelled();
                        dismiss();
                    }
                }
                return true;
            }
        });

        TextUtils2.bindClick(closeLayout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close count is added to the current showing's stats before dismissal, since
                // onDismissed is what sends them.
                recordStats.closeCount++;
                notifyCancelled();
                dismiss();
            }
        });

        // Stays null for any mode other than 0 or 1. In that case neither the title nor the body
        // is changed from the layout.
        Spanned text = null;

        switch (mode) {
            case 0: // 介绍
                text = Html.fromHtml("介绍：<br>" +
                        "一、脚本录制器功能用于玩家自己制作副本的通关脚本<br>" +
                        "1、创捷界面：<br>" +
                        "①录制：进行玩家的游戏操作流程的录制及完成后的保存<br>" +
                        "②暂停：开始录制后，玩家若有其他操作，可暂停录制<br>" +
                        "③教学视频：玩家可点击观看连点器功能的教学<br>" +
                        "<br>2、主界面：<br>" +
                        "①玩家可在主界面点击当前方案进行方案的设置<br>" +
                        "②点击方案列表可选择/编辑玩家的方案<br>" +
                        "<br>二、操作步骤：<br>" +
                        "①首次创建可点击过渡页面的‘开始设置’按钮进入脚本方案创建页面<br>" +
                        "②点击左侧操作栏的‘录制’按钮，即开始录制玩家的游戏操作流程，完成后再次点击即完成录制，进行方案的设置及保存<br>" +
                        "③创建好的方案即展示在主界面，点击左下角的‘开始’按钮即开始运行连点方案，再次点击即进行方案暂停，而点击旁边的‘终止’按钮则中断方案的运行<br>" +
                        "<br>三、风险提示：<br>" +
                        "1、如果加速器调节倍数与将运行的脚本录制器方案记录倍数不同，运行方案后，加速倍数将同步为方案倍数，创建前请先调节好加速倍数<br>" +
                        "2、方案运行过程中，请勿点击屏幕使画面切换，否则会导致无法按照预设方案进行<br>" +
                        "3、若网络情况不佳，可能导致方案运行失败<br>");

                titleView.setText("功能介绍");

                break;

            case 1: // 教学
                text = Html.fromHtml("Q：什么是脚本录制器？<br>" +
                        "<br>" +
                        "A：脚本录制器是用于解决游戏内的需重复循环操作的工具，节省操作时间<br>" +
                        "<br>" +
                        "Q：如何使用脚本录制器？<br>" +
                        "<br>" +
                        "A：按照引导进入创建页面，点击右侧工具栏录制按钮，您只需正常进行游戏操作，结束时点击保存即完成脚本的录制<br>" +
                        "<br>" +
                        "Q：为什么脚本只执行了一次？<br>" +
                        "<br>" +
                        "A：1、保存方案时，检查是否只设置了一次的循环次数<br>" +
                        "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;2、确保脚本录制时的开始画面与结束画面相同<br>" +
                        "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;3、循环间隔过短，可以适当调长后在尝试运行<br>" +
                        "<br>" +
                        "Q：脚本运行会受什么影响？<br>" +
                        "<br>" +
                        "A：1、若网络情况不佳，可能导致方案运行失败<br>" +
                        "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;2、方案运行过程中，如果点击屏幕使画面切换，会导致方案无法正常运行<br>" +
                        "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;3、若录制开始与结束的画面不一致，会导致脚本运行出现偏差<br>");

                titleView.setText("教学QA");

                break;
        }

        if (text != null) {
            introductionView.setText(text);
        }
    }
}
