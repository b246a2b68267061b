package com.gh.accelerator.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gh.accelerator.NativeHelper;
import com.gh.accelerator.accplugin.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * @description 倍速控制的菜单
 */

public class AcceleratorDialog extends BaseMenuDialog{
    //Accelerator Page
    public RelativeLayout outsideMask;
    public RelativeLayout rootLayout;
    public ViewPager instrumentPager;

    public RelativeLayout accPlusButton;
    public RelativeLayout accMinusButton;
    public TextView guidedAccScale;
    public ConstraintLayout accInfoLayout;
    public TextView accScaleText;
    public ImageView accStateSwitch;
    public TextView accModeTab;
    public LinearLayout accModeSwitcher;
    public TextView accModeSwitcherText;

    //Motion Page
    public TextView autoMotionGreenDot;
    public TextView loopCountText;
    public TextView loopCountDescText;
    public TextView loopIntervalText;
    public TextView recordNameText;
    public RelativeLayout motionRecordEdit;
    public ConstraintLayout loopSettingInfo;
    public LinearLayout autoMotionEmptyRoot;
    public LinearLayout autoMotionRoot;
    public RelativeLayout goToMotionCapturer;
    public TextView introVideoLink;

    public ImageView motionPlayPauseSwitch;
    public ImageView motionPlayerOff;
    public RelativeLayout recordMore;
    public TextView motionPlayerStateDesc;

    public LinearLayout recordListRoot;
    public RecyclerView motionRecordList;
    public RelativeLayout recordListMask;

    public LinearLayout createNewRecord;

    public ConstraintLayout loadingMask;
    public TextView loadingDesc;

    public PluginViewLoader viewInflater;

    public List<View> pageViews;
    public MainPagerAdapter tabPagerAdapter;

    public View accPageView;
    public View motionPageView;
    public TextView accGreenDot;
    public TextView accTabTitle;
    public RelativeLayout leftTabButton;

    public TextView autoMotionTabTitle;
    public RelativeLayout rightTabButton;

    public RelativeLayout introductionLayout;

    public boolean accScaleEdited;
    public MotionController presenter;
    public int currentTab;
    public RecordAdapter recordAdapter;

    /**
     * The two constructor arguments after the activity are passed to BaseMenuDialog unchanged. The
     * shared MotionController is pointed at this dialog, so the most recently built dialog is the
     * one it updates.
     */
    public AcceleratorDialog(Activity activity) {
        super(activity, 3, false);
        currentTab = 0;
        presenter = MotionController.Holder.INSTANCE;
        presenter.view = this;
    }

    /**
     * Returns false when a layout cannot be loaded; in that case the fields below stay null.
     */
    @Override
    public boolean initViews(){
        try {
            viewInflater = new PluginViewLoader(getOwnerActivity());
            setContentView(viewInflater.createView(true, R.layout.dialog_main));

            outsideMask = findViewById(R.id.rl_outside_mask);
            rootLayout = findViewById(R.id.rl_root);

            instrumentPager = findViewById(R.id.vp_instrument);
            introductionLayout = findViewById(R.id.rl_introduction);

            leftTabButton = findViewById(R.id.rl_tab_left_btn);
            accGreenDot = findViewById(R.id.tv_acc_green_dot);
            accTabTitle = findViewById(R.id.tv_tab_acc_title);

            rightTabButton = findViewById(R.id.rl_tab_right_btn);
            autoMotionTabTitle = findViewById(R.id.tv_tab_auto_motion_title);
            autoMotionGreenDot = findViewById(R.id.tv_auto_motion_green_dot);
            accModeTab = findViewById(R.id.tv_tab_acc_mode);

            accPageView = viewInflater.createView(true, R.layout.main_page_acc);
            accMinusButton = accPageView.findViewById(R.id.rl_acc_minus_btn);
            accPlusButton = accPageView.findViewById(R.id.rl_acc_plus_btn);
            ImageView accMinusButtonImg = accPageView.findViewById(R.id.iv_acc_minus_icon);
            ImageView accPlusButtonImg = accPageView.findViewById(R.id.iv_acc_plus_icon);
            guidedAccScale = accPageView.findViewById(R.id.tv_guided_acc_scale);
            accInfoLayout = accPageView.findViewById(R.id.cl_acc_info);

            accScaleText = accPageView.findViewById(R.id.tv_acc_scale);
            accStateSwitch = accPageView.findViewById(R.id.tv_acc_state_switch);
            accModeSwitcher = accPageView.findViewById(R.id.ll_acc_mode_switcher);
            accModeSwitcherText = accPageView.findViewById(R.id.tv_acc_mode_switcher);

            // The record list views are looked up on the dialog's own content, not on a page view,
            // because they live in dialog_main rather than in either page layout.
            recordListRoot = findViewById(R.id.ll_motion_record_list_root);
            motionRecordList = findViewById(R.id.rv_motion_record_list);
            recordListMask = findViewById(R.id.rl_motion_record_list_mask);

            motionPageView = viewInflater.createView(true, R.layout.main_page_motion_player);
            loopCountText = motionPageView.findViewById(R.id.tv_loop_count);
            loopCountDescText = motionPageView.findViewById(R.id.tv_loop_count_desc);
            loopIntervalText = motionPageView.findViewById(R.id.tv_loop_interval);
            recordNameText = motionPageView.findViewById(R.id.tv_record_name_using);
            motionRecordEdit = motionPageView.findViewById(R.id.rl_motion_record_edit);
            loopSettingInfo = motionPageView.findViewById(R.id.cl_loop_setting_info);

            autoMotionEmptyRoot = motionPageView.findViewById(R.id.ll_auto_motion_root_emty);
            autoMotionRoot = motionPageView.findViewById(R.id.ll_auto_motion_root);
            goToMotionCapturer = motionPageView.findViewById(R.id.rl_go_to_motion_capturer);
            introVideoLink = motionPageView.findViewById(R.id.tv_go_to_introdution_video);

            motionPlayPauseSwitch = motionPageView.findViewById(R.id.iv_motion_player_on_pause_switch);
            motionPlayerOff = motionPageView.findViewById(R.id.iv_motion_player_off);
            recordMore = motionPageView.findViewById(R.id.rl_record_more);
            motionPlayerStateDesc = motionPageView.findViewById(R.id.tv_motion_player_state_desc);
            createNewRecord = motionPageView.findViewById(R.id.ll_record_create_new);
            loadingMask = motionPageView.findViewById(R.id.cl_loading_mask);
            loadingDesc = motionPageView.findViewById(R.id.tv_loading_desc);

            return true;
        } catch (PluginViewLoader.LoadException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        // When the base class reports that content is not ready, this method returns before
        // touching any view field, since those fields may still be null.
        super.onCreate(savedInstanceState);
        if (!super.contentReady)
            return;

        Window dialogWindow = getWindow();
        if(dialogWindow != null){
            // The transparent mask covers the whole screen and can catch taps outside the panel.
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        super.lifecycleListener = new LifecycleListener() {
            @Override
            public void onCancelled(final BaseMenuDialog dialog) {
                presenter.onCancel();
            }

            @Override
            public void onDismissed(final BaseMenuDialog dialog) {
                presenter.onDismiss();
            }

            @Override
            public void onShown(final BaseMenuDialog dialog) {
                // Statistics are counted again each time the dialog is shown, not only when the
                // page changes. The counts follow the same rules as showPanel for the tab that is
                // current.
                presenter.onShown();
                switch (currentTab) {
                    case 0:{
                        MainDialogStats.AccPageStats accPage = presenter.statistics.accPage;
                        accPage.pageViews++;
                        if (accScaleEdited) {
                            accPage.avgSpeedBtnViews++;
                        }
                        break;
                    }
                    case 1:
                        presenter.statistics.motionPlayerPage.pageViews++;
                        break;
                }
            }
        };

        outsideMask.setBackgroundColor(Color.parseColor("#00000000"));

        outsideMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the start of a gesture can close the dialog.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int touchX = (int) event.getX();
                    int touchY = (int) event.getY();
                    Rect dialogRect = new Rect();
                    rootLayout.getHitRect(dialogRect);
                    // The touch slop is negated so that inset() grows the rectangle on every side.
                    // For example, with a slop of 8 px a panel spanning 100..500 accepts touches
                    // from 92 to 508, so a tap just outside the edge does not dismiss it.
                    int scaledTouchSlop = - ViewConfiguration.get(getOwnerActivity()).getScaledTouchSlop();
                    dialogRect.inset(scaledTouchSlop, scaledTouchSlop);
                    if (!dialogRect.contains(touchX, touchY)) {
                        dismiss();
                        manager.showDialog(1);
                    }
                }
                // Every event on the mask is consumed so that touches never reach the views
                // underneath.
                return true;
            }
        });

        super.clickListener = new ClickListener() {
            @Override
            public void onMenuClick(BaseMenuDialog dialog, View view) {
                switch (view.getId()){
                    case R.id.iv_motion_player_on_pause_switch:{
                        presenter.toggleMotion();
                        break;
                    }
                    case R.id.iv_motion_player_off:{
                        presenter.stopMotion(null);
                        break;
                    }
                    case R.id.rl_motion_record_list_mask:{
                        presenter.setPanelVisible(false);
                        break;
                    }
                    case R.id.rl_record_more:{
                        presenter.statistics.motionPlayerPage.showRecordListBtnHits++;
                        presenter.setPanelVisible(true);
                        break;
                    }
                    case R.id.rl_motion_record_edit:
                    case R.id.cl_loop_setting_info:{
                        presenter.statistics.motionPlayerPage.selectedRecordSettingBtnHits++;
                        presenter.openRecordEditor();
                        break;
                    }
                    case R.id.tv_acc_state_switch:{
                        // Flips the stored flag first, then applies the new value.
                        presenter.accEnabled ^= true;
                        presenter.setAccEnabled(presenter.accEnabled);
                        break;
                    }
                    case R.id.rl_tab_left_btn:{
                        setPage(0);
                        break;
                    }
                    case R.id.rl_tab_right_btn:{
                        setPage(1);
                        break;
                    }
                    case R.id.ll_record_create_new:{
                        Log.debug("click ll_record_create_new");
                        // While a motion is running, this dialog is closed before the confirmation
                        // prompt opens. Otherwise refreshMenu closes it and opens the recorder
                        // directly.
                        if (presenter.isMotionRunning()) {
                            presenter.view.dismiss();
                            PromptDialog.Builder builder = PromptDialog.createBuilder();
                            builder.title = "提示";
                            builder.titleColor = "#ff5d5d5d";
                            builder.content = "当前方案正在运行中，\n是否终止运行进行方案创建？";
                            builder.contentColor = "#ff5d5d5d";
                            builder.negativeButtonText = "取消";
                            builder.negativeColor = "#ff5d5d5d";
                            builder.positiveButtonText = "继续";
                            builder.positiveColor = "#ff509ff8";
                            builder.negativeClickListener = new ShowDialogListener(presenter);
                            builder.positiveClickListener = new CreateRecordContinueAction(presenter);
                            builder.tag = 2;
                            builder.create(presenter.view.getOwnerActivity()).show();
                        } else {
                            presenter.view.refreshMenu();
                        }
                        break;
                    }
                    case R.id.cl_acc_info:{
                        presenter.statistics.accPage.avgSpeedBtnHits++;
                        int guidedScale = presenter.guidedScale;
                        // The guided scale is applied only when it is in 0..999 and differs from
                        // the current scale. For example, a guided value of 5 shows "X5".
                        if (guidedScale <= 999 && guidedScale >= 0 && presenter.accScale != guidedScale) {
                            presenter.accScale = guidedScale;
                            String scaleText = String.format(Locale.getDefault(), "X%d", presenter.accScale);
                            presenter.view.accScaleText.setText(scaleText);
                            // Disables the info tap until something re-enables it, so repeated
                            // taps do nothing.
                            presenter.view.setAccInfoEnabled(false);
                            if (presenter.accEnabled) {
                                // The native scale is changed only while acceleration is on. The
                                // value is still saved either way, so it is used once acceleration
                                // is switched on.
                                presenter.applyScale(presenter.accScale);
                            }
                            Prefs.get("UaccSettingPrefs").putInt("accScale", presenter.accScale);
                        }
                        break;
                    }
                    case R.id.rl_go_to_motion_capturer:{
                        presenter.statistics.motionPlayerPage.guideView.startCreateRecordBtnHits++;
                        refreshMenu();
                        break;
                    }
                    case R.id.rl_introduction:{
                        if(currentTab == 1) {
                            presenter.statistics.motionPlayerPage.introduceFunctionBtnHits++;
                            presenter.openTutorial(0);
                        } else {
                            // outside the motion tab this button switches to it
                            setPage(1);
                        }
                        break;
                    }
                    case R.id.tv_go_to_introdution_video:{
                        Log.debug("click tv_go_to_introdution_video");
                        presenter.statistics.motionPlayerPage.guideView.watchIntroduceVideoBtnHits++;
                        presenter.openTutorial(1);
                        break;
                    }
                    case R.id.ll_acc_mode_switcher:{
                        Log.debug("click ll_acc_mode_switcher");
                        presenter.statistics.accPage.switchModeBtnHits++;
                        // This dialog is closed before the mode prompt is shown.
                        presenter.view.dismiss();
                        PromptDialog.Builder builder = PromptDialog.createBuilder();
                        builder.content = "若当前加速模式无效，可尝试切换加速模式，重新启动游戏后生效。";
                        builder.contentColor = "#ff5d5d5d";
                        builder.negativeButtonText = "取消";
                        builder.negativeColor = "#ff5d5d5d";
                        builder.positiveButtonText = "重新启动";
                        builder.positiveColor = "#fff64747";
                        builder.negativeClickListener = new ShowDialogListener(presenter);
                        builder.positiveClickListener = new AccModeRestartAction(presenter);
                        builder.tag = 1;
                        builder.create(presenter.view.getOwnerActivity()).show();
                        break;
                    }
                }
            }
        };

        TextUtils2.bindClick(leftTabButton, this);
        TextUtils2.bindClick(rightTabButton, this);
        TextUtils2.bindClick(accStateSwitch, this);
        TextUtils2.bindClick(accInfoLayout, this);
        TextUtils2.bindClick(accModeSwitcher, this);
        TextUtils2.bindClick(goToMotionCapturer, this);
        TextUtils2.bindClick(introductionLayout, this);


        SpannableString spannableStrIntroVideo = new SpannableString("教学QA");
        // The end index 4 is the length of the text. If the text is changed, the index must change
        // with it, or setSpan throws IndexOutOfBoundsException.
        spannableStrIntroVideo.setSpan(new UnderlineSpan(), 0, 4, 0);
        introVideoLink.setText(spannableStrIntroVideo);
        TextUtils2.bindClick(introVideoLink, this);

        pageViews = new ArrayList<>();
        tabPagerAdapter = new MainPagerAdapter(pageViews);
        // The order of the views fixes the page indices: 0 is the acceleration page and 1 is the
        // motion page. currentTab, setPage, showPanel and the saved "mainTabPage" value all use
        // these numbers.
        pageViews.add(accPageView);
        pageViews.add(motionPageView);
        instrumentPager.setAdapter(tabPagerAdapter);
        // A limit of 2 keeps both pages alive, so the view fields bound in initViews stay
        // attached.
        instrumentPager.setOffscreenPageLimit(2);
        // The page-change listener is added below, so it never fires for the first page. The first
        // page's tab styling and statistics are set up here instead.
        showPanel(instrumentPager.getCurrentItem());

        instrumentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int pageId) {
                onPageChanged(AcceleratorDialog.this, pageId);
                currentTab = pageId;

                // The selected tab is saved on every change.
                Prefs.get("UaccSettingPrefs")
                        .putInt("mainTabPage", currentTab);
            }
        });
        accMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.decreaseScale(false);
            }
        });
        accMinusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Repeats single steps for as long as the button stays pressed, and stops once it
                // is released.
                new PollingTimer(){
                    @Override
                    public boolean isFinished() {
                        return !accMinusButton.isPressed();
                    }
                    @Override
                    public void onTick(){
                        presenter.decreaseScale(true);
                    }
                    @Override
                    public void onFinish(){}
                }.start();
                // Returning false leaves the long press unconsumed, so releasing the button also
                // fires the ordinary click, which adds one more step.
                return false;
            }
        });
        accPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.increaseScale(false);
            }
        });

        accPlusButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new PollingTimer(){
                    @Override
                    public boolean isFinished() {
                        return !accPlusButton.isPressed();
                    }
                    @Override
                    public void onTick(){
                        presenter.increaseScale(true);
                    }
                    @Override
                    public void onFinish(){}
                }.start();
                return false;
            }
        });

        TextUtils2.bindClick(loopSettingInfo, this);
        TextUtils2.bindClick(motionPlayPauseSwitch, this);
        TextUtils2.bindClick(motionPlayerOff, this);
        TextUtils2.bindClick(createNewRecord, this);
        TextUtils2.bindClick(recordMore, this);
        TextUtils2.bindClick(recordListMask, this);
        TextUtils2.bindClick(motionRecordEdit, this);
        motionRecordList.setLayoutManager(new LinearLayoutManager(getOwnerActivity()));
        motionRecordList.setAdapter(getRecordAdapter());

        int mode = NativeHelper.getInstance().getAccMode();
        // Mode 1 selects the first label; every other value selects the second.
        accModeTab.setText( mode == 1 ? "推荐" : "备用");

        int oppositeMode = NativeHelper.getInstance().getOppositeMode();
        accModeSwitcherText.setText( oppositeMode == 1 ? "推荐加速" : "备用加速");
        // Called last, after every view and listener is bound, because the controller reaches this
        // dialog through presenter.view.
        presenter.init();
    }

    /**
     * Exactly one of the two roots is visible at a time. The empty state also hides the record
     * list and counts one view of the empty page.
     */
    public void setAutoMotionEmpty(boolean empty) {
        autoMotionEmptyRoot.setVisibility( empty ? View.VISIBLE : View.GONE );
        autoMotionRoot.setVisibility( empty ? View.GONE : View.VISIBLE );

        if(empty){
            presenter.statistics.motionPlayerPage.guideView.pageViews++;
            setRecordListVisible(false);
        }
    }

    public void setPage(int idx){
        instrumentPager.setCurrentItem(idx, false);
    }

    public final void setAccTabSelected(boolean selected){
        leftTabButton.setSelected(selected);
        accTabTitle.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        accTabTitle.setTextColor( selected ? Color.parseColor("#ff5d5d5d") : Color.parseColor("#ffb3b3b3") );
    }

    public final void setAutoMotionTabSelected(boolean selected){
        rightTabButton.setSelected(selected);
        autoMotionTabTitle.setTextColor( selected ? Color.parseColor("#ff5d5d5d") : Color.parseColor("#ffb3b3b3") );
        autoMotionTabTitle.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }

    public void setAccSwitchState(boolean on){
        accStateSwitch.setActivated(on);
        // The green dot follows the switch's activated state.
        accGreenDot.setVisibility( accStateSwitch.isActivated() ? View.VISIBLE : View.GONE );
        accModeTab.setActivated(on);
    }

    /**
     * 0 is stopped, 1 is paused and 2 is running. Any other value changes nothing except the green
     * dot, which is recomputed from the switch's current state. Every call adds to a counter, even
     * when the state is unchanged.
     */
    public void updatePlayerState(int state){
        switch (state) {
            case 0:{
                presenter.statistics.motionPlayerPage.stopBtnHits++;
                motionPlayPauseSwitch.setActivated(false);
                motionPlayerOff.setVisibility(View.GONE);
                motionPlayerStateDesc.setText("已停止");
                motionPlayerStateDesc.setVisibility(View.GONE);
                break;
            }
            case 1:{
                presenter.statistics.motionPlayerPage.pauseBtnHits++;
                motionPlayPauseSwitch.setActivated(false);
                motionPlayerOff.setVisibility(View.VISIBLE);
                motionPlayerStateDesc.setText("已暂停");
                motionPlayerStateDesc.setVisibility(View.VISIBLE);
                break;
            }
            case 2:{
                presenter.statistics.motionPlayerPage.startBtnHits++;
                motionPlayPauseSwitch.setActivated(true);
                motionPlayerOff.setVisibility(View.VISIBLE);
                motionPlayerStateDesc.setText("运行中");
                motionPlayerStateDesc.setVisibility(View.VISIBLE);
                break;
            }
        }
        autoMotionGreenDot.setVisibility( motionPlayPauseSwitch.isActivated() ? View.VISIBLE : View.GONE );
    }

    public void setMotionControlsEnabled(boolean enabled){
        motionPlayPauseSwitch.setEnabled(enabled);
        motionPlayerOff.setEnabled(enabled);
    }

    public final void bindRecord(RecordInfo info){
        String name = info.name;
        int loopCount = info.loopCount;
        int loopInterval = info.loopInterval;

        recordNameText.setText(name);
        // A loop count below 1 is shown as infinite.
        String loopCountText = loopCount < 1 ?
            "∞" :
            loopCount + "次";

        loopCountDescText.setText("循环次数");
        this.loopCountText.setText(loopCountText);

        String loopIntervalText;
        // Intervals up to 60 are shown in seconds, for example 45 gives "45s". Longer intervals
        // are shown in minutes.
        if (loopInterval <= 60) {
            loopIntervalText = loopInterval + "s";
        } else {
            String duration = DurationFormat.format(loopInterval * 1000, "m.s");
            try {
                // The formatted duration is rounded to one decimal. A trailing zero drops the
                // fraction, so "2.0" becomes "2". If the text is not a number, it is kept as it
                // came from the formatter.
                duration = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US))
                    .format(Double.valueOf(duration));
                if (duration.charAt(duration.length() - 1) == '0') {
                    duration = duration.substring(0, duration.indexOf('.'));
                }
            } catch (NumberFormatException e) {}
            loopIntervalText = duration + "m";
        }

        this.loopIntervalText.setText(loopIntervalText);
    }

    public void setGuidedAccScaleHidden(boolean hidden){
        guidedAccScale.setVisibility( hidden ? View.GONE : View.VISIBLE );
    }

    public void setAccInfoEnabled(boolean enabled) {
        // Does nothing while the guided scale label is hidden.
        if(guidedAccScale.getVisibility() == View.GONE) {
            return;
        }

        accInfoLayout.setClickable(enabled);
        guidedAccScale.setSelected(enabled);
        // 10 sp when enabled, 11 sp when disabled.
        guidedAccScale.setTextSize(TypedValue.COMPLEX_UNIT_SP, enabled ? 10 : 11);
        // accScaleEdited is set only when the control is enabled on the acceleration tab. No code
        // here ever clears it again.
        if(currentTab != 0 || !enabled){
            return;
        }
        accScaleEdited = true;
    }

    public void setLoadingVisible(boolean loading) {
        int viewVisibility = loading ? View.VISIBLE : View.GONE;
        loadingMask.setVisibility(viewVisibility);
    }

    public void setRecordListVisible(boolean visible) {
        int viewVisibility = visible ? View.VISIBLE : View.GONE;
        recordListRoot.setVisibility(viewVisibility);
    }

    public void refreshMenu(){
        dismiss();
        new MotionRecorderDialog(getOwnerActivity()).show();
    }

    /**
     * Updates the tab styling and counts page statistics. While accScaleEdited is set,
     * avgSpeedBtnViews is counted on both pages.
     */
    public final void showPanel(int page) {
        MainDialogStats.AccPageStats accPage;

        switch (page) {
            case 0:{
                setAccTabSelected(true);
                setAutoMotionTabSelected(false);

                accPage = presenter.statistics.accPage;
                accPage.pageViews++;
                if (accScaleEdited) {
                    accPage.avgSpeedBtnViews++;
                }
                break;
            }
            case 1:
                setAccTabSelected(false);
                setAutoMotionTabSelected(true);

                MainDialogStats dialogStats = presenter.statistics;
                dialogStats.motionPlayerPage.pageViews++;

                if (accScaleEdited) {
                    accPage = dialogStats.accPage;
                    accPage.avgSpeedBtnViews++;
                }
                break;
        }
    }

    /**
     * Creates the adapter once. Its listeners are attached only on creation, and later calls
     * return the same instance.
     */
    public final RecordAdapter getRecordAdapter() {
        if (recordAdapter == null) {
            RecordAdapter result = new RecordAdapter(getOwnerActivity(),
                viewInflater);
            this.recordAdapter = result;

            RecordAdapter.ItemListener itemListener = new RecordAdapter.ItemListener() {
                @Override
                public void onItemReplay(int index) {
                    Log.debug(String.valueOf(index));
                    presenter.onRecordReplaySelected(index);
                }

                @Override
                public void onItemLongClicked(int index) {
                    Log.debug(String.valueOf(index));
                }

                @Override
                public boolean onItemClicked(int index) {
                    Log.debug("click ll_record_create_new");
                    presenter.onRecordSelected(index);
                    return true;
                }
            };

            result.itemListener = itemListener;

            RecordAdapter.SelectionListener selectionListener
                = new RecordAdapter.SelectionListener() {
                @Override
                public void onSelectionChanged(int index) {
                    if (index < 0) {
                        Log.debug("onSelectionChanged: invalid index");
                        return;
                    }
                    Log.debug("Select: " + String.valueOf(index));
                }

                @Override
                public void onSelectionConfirm(int index) {
                    // A negative index opens the recorder. Otherwise the app switches to the
                    // motion page, closes the list and selects the record.
                    if (index < 0) {
                        refreshMenu();
                    } else {
                        setPage(1);
                        setRecordListVisible(false);
                        selectRecord(index);
                    }
                }

                @Override
                public void onSelectionCancel(int index) {
                    setRecordListVisible(false);
                }
            };
            result.selectionListener = selectionListener;
        }

        return recordAdapter;

    }

    public void selectRecord(int index){
        RecordAdapter list = getRecordAdapter();
        int oldIndex = list.selectedIndex;
        // Both the new and the old item are reset to state 0 so that the old selection is
        // repainted too.
        list.selectedIndex = index;
        list.setItemState(index, 0);
        list.setItemState(oldIndex, 0);

        // getRecordAdapter always sets this listener, so the chosen record is bound to the motion
        // page.
        if (list.selectionListener != null) {
            RecordInfo record = list.getItem(list.selectedIndex);
            AcceleratorDialog.onRecordSelected(AcceleratorDialog.this, record);
        }
    }

    public static void onPageChanged(AcceleratorDialog accDialog , int pageId) {
        accDialog.showPanel(pageId);

    }

    public static void onRecordSelected(AcceleratorDialog accDialog
        , RecordInfo record) {
        accDialog.bindRecord(record);
    }


}
