/*
 * Shows a full-screen settings form for a motion recording: a name, a loop count, a loop interval
 * and a loop-mode switch, plus a loading overlay. Each user action goes to an ExportCallbacks
 * presenter chosen by the constructor, and the public setters at the end change the view's state
 * in return. onCreate must first inflate and bind the views; if that fails, nothing else is wired.
 * presenter.start() runs only after all listeners and filters are in place. onShown sets the
 * layout-dependent padding before calling presenter.onShown().
 */
package com.gh.accelerator.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.gh.accelerator.accplugin.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MotionRecordSettingDialog extends BaseMenuDialog {
    public EditText nameInput,loopCountInput,loopIntervalInput;
    public ImageView switchIcon, loadingIcon;
    public ConstraintLayout loadingMask;
    public TextView nameErrorText, loopCountText, loopCountUnit, loopIntervalText,
        loopIntervalUnit, titleText,negativeText,positiveText;
    public RelativeLayout outsideMask, rootLayout, closeButton,negativeButton,positiveButton;

    /**
     * Receives every user event. It is set once in a constructor, so which export path runs
     * depends on which constructor built the dialog.
     */
    public ExportCallbacks presenter;

    /**
     * The presenter gets this dialog before onCreate has run, while every view field is still
     * null.
     */
    public MotionRecordSettingDialog(Activity ownerActivity,List<Chunk> lightMotionEvents,RecordInfo recordInfo) {
        super(ownerActivity, 9, false);
        this.presenter=new LuaExportPresenter(this,lightMotionEvents,recordInfo);
    }
    /**
     * Differs from the other constructor only in building a PlanPresenter with no motion chunks.
     */
    public MotionRecordSettingDialog(Activity ownerActivity,RecordInfo recordInfo) {
        super(ownerActivity, 9, false);
        this.presenter=new PlanPresenter(this,recordInfo);
    }

    /**
     * setContentView must come before the lookups, because findViewById searches the content just
     * set. A LoadException returns false and leaves the fields null, and onCreate then stops
     * early.
     */
    @Override
    public boolean initViews() {

        try {
            View view = new PluginViewLoader(getOwnerActivity()).createView(
                true, R.layout.dialog_motion_record_setting);
            setContentView(view);

            outsideMask = findViewById(R.id.rl_outside_mask);
            rootLayout = findViewById(R.id.rl_root);
            closeButton = findViewById(R.id.rl_close);
            RelativeLayout loopCountLayout = findViewById(R.id.rl_loop_count);
            RelativeLayout intervalLayout = findViewById(R.id.rl_loop_interval);



            titleText = findViewById(R.id.tv_dialog_title);
            negativeText = findViewById(R.id.tv_negative_text);
            positiveText = findViewById(R.id.tv_positive_text);

            // loop switch button
            switchIcon = findViewById(R.id.iv_loop_mode_switch);

            //name input
            nameErrorText = findViewById(R.id.tv_record_name_error);
            nameInput = findViewById(R.id.et_name);
            //count input
            loopCountInput = findViewById(R.id.et_loop_count);
            loopCountText = findViewById(R.id.tv_loop_count_text);
            loopCountUnit = findViewById(R.id.tv_loop_count_unit);
            //interval input
            loopIntervalInput = findViewById(R.id.et_loop_interval);
            loopIntervalText = findViewById(R.id.tv_loop_interval_text);
            loopIntervalUnit = findViewById(R.id.tv_loop_interval_unit);

            //bottom buttons
            negativeButton = findViewById(R.id.rl_negative_btn);
            positiveButton = findViewById(R.id.rl_positive_btn);


            //loading
            loadingMask = findViewById(R.id.cl_loading_mask);
            loadingIcon = findViewById(R.id.iv_loading);

        } catch (PluginViewLoader.LoadException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initViews()) {
            return;
        }
        Window window = getWindow();
        if (null != window) {
            // Stretches the dialog window to fill the screen in both directions.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Cancel and dismiss are forwarded straight to the presenter.
        lifecycleListener = new LifecycleListener() {
            @Override
            public void onShown(BaseMenuDialog dialog) {

                // remove the NotFocusable flags to let this dialog holds the input focus
                MotionRecordSettingDialog.this.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                // Make sure the input method window gets displayed.
                MotionRecordSettingDialog.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                // Padding is computed here because view widths are zero until layout has run. The
                // right padding spans from the unit label's left edge to the input's width, plus
                // 4dp, so digits stop short of the unit. For example, a 300px input with the unit
                // at left 240 gives 60 + 12px (4dp at 3x density) = 72px.
                int loopCountTrueOffset = loopCountInput.getWidth() - loopCountUnit.getLeft();
                int loopCountPadding = loopCountTrueOffset + SizeUtils.dp2px(4f);
                loopCountInput.setPadding(0, 0, loopCountPadding, 0);
                int loopIntervalTrueOffset = loopIntervalInput.getWidth() - loopIntervalUnit.getLeft();
                int loopIntervalPadding = loopIntervalTrueOffset + SizeUtils.dp2px(4f);
                loopIntervalInput.setPadding(0, 0, loopIntervalPadding, 0);
                // The presenter is told the dialog is showing only after both paddings are set.
                presenter.onShown();
            }

            @Override
            public void onCancelled(BaseMenuDialog dialog) {
                MotionRecordSettingDialog.this.presenter.onCancel();
            }

            @Override
            public void onDismissed(BaseMenuDialog dialog) {
                MotionRecordSettingDialog.this.presenter.onDismiss();
            }

        };
        // Routes clicks by view id. Only the positive button and the loop switch pass input text
        // to the presenter; the three input ids only log.
        clickListener = new ClickListener() {

            @Override
            public void onMenuClick(BaseMenuDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.rl_negative_btn:
                        Log.log("click rl_negative_btn");
                        MotionRecordSettingDialog.this.presenter.onNegativeClick();
                        break;
                    case R.id.rl_positive_btn:
                        Log.log("click rl_positive_btn");
                        // The texts are passed raw and unparsed, and the count and interval may be
                        // empty strings.
                        String nameText=MotionRecordSettingDialog.this.nameInput.getText().toString();
                        String countText=MotionRecordSettingDialog.this.loopCountInput.getText().toString();
                        String intervalText=MotionRecordSettingDialog.this.loopIntervalInput.getText().toString();
                        MotionRecordSettingDialog.this.presenter.onPositiveClick(nameText,countText,intervalText);
                        break;


                    // Hands the current count text to the presenter along with the toggle.
                    case R.id.iv_loop_mode_switch:
                        Log.log("click iv_loop_mode_switch");
                        String text=MotionRecordSettingDialog.this.loopCountInput.getText().toString();
                        MotionRecordSettingDialog.this.presenter.onLoopModeSwitch(text);
                        break;
                    case R.id.rl_close:
                        Log.log("click iv_loop_mode_switch");
                        MotionRecordSettingDialog.this.presenter.onCloseClick();
                        break;
                    case R.id.et_name:
                        Log.log("click et_name 233");
                        break;
                    case R.id.et_loop_count:
                        Log.log("click et_loop_count");
                        break;
                    case R.id.et_loop_interval:
                        Log.log("click et_loop_interval");
                        break;

                }
            }
        };

        // Starts with the name error hidden and no field holding focus.
        nameErrorText.setVisibility(View.GONE);
        nameInput.clearFocus();
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT); // input text
        nameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        nameInput.setTextColor(Color.parseColor("#ff5d5d5d"));
        nameInput.setHintTextColor(Color.parseColor("#ff5d5d5d"));

        // 拦截emoji表情的过滤器
        class emoji{
            /**
             * Returning "" drops the whole inserted chunk, and null keeps it as typed. Because
             * find() searches anywhere in the source, pasting text that contains a single matching
             * character drops all of it. The pattern is compiled again on every edit.
             */
            public InputFilter emojiFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                        Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                    Matcher emojiMatcher = emoji.matcher(source);
                    if (emojiMatcher.find()) {
                        return "";
                    }
                    return null;
                }
            };
        }

        // 过滤特殊符号的过滤器
        class nameFilter{
            public InputFilter filter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // 输入为特殊符号时置空
                    String regex = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]";
                    // matches() requires the entire source to be one listed character. So typing
                    // "#" alone is dropped, while pasting "a#b" passes. The class includes a
                    // space, so a single typed space is dropped too.
                    if(  source.toString().matches(regex)  ) {
                        return "";
                     }
                         return null;
                    }

            };
        }
        // Filters run in array order: the 12-character cap trims first, and the emoji and symbol
        // checks see only what is left.
        InputFilter textLengthFilter = new InputFilter.LengthFilter(12);
        emoji emojiFilter =new emoji();
        nameFilter symbolFilter =new nameFilter();
        nameInput.setFilters(new InputFilter[]{textLengthFilter, emojiFilter.emojiFilter,symbolFilter.filter});
        nameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.log("afterTextChanged "+s.toString());
                // Every edit, including text set from code, reaches the presenter as the full
                // current text.
                MotionRecordSettingDialog.this.presenter.onNameChanged(s.toString());
            }
        });

        loopCountInput.clearFocus();
        // Number input allows digits only, and the filter below caps them at two, so the count
        // text is empty or 0 to 99.
        loopCountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        loopCountInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        InputFilter count_textLengthFilter = new InputFilter.LengthFilter(2);
        loopCountInput.setFilters(new InputFilter[]{count_textLengthFilter});

        loopCountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                MotionRecordSettingDialog.this.presenter.onLoopCountChanged(s.toString());

            }
        });
        loopIntervalInput.clearFocus();
        loopIntervalInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        loopIntervalInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Caps the interval at three digits, so it is empty or 0 to 999.
        InputFilter interval_textLengthFilter = new InputFilter.LengthFilter(3);
        loopIntervalInput.setFilters(new InputFilter[]{interval_textLengthFilter });
        // The interval's colours are fixed here, whereas the count label colours follow
        // setLoopInputsEnabled.
        loopIntervalInput.setTextColor(Color.parseColor("#ff5d5d5d"));
        loopIntervalText.setTextColor(Color.parseColor("#ff999999"));
        loopIntervalUnit.setTextColor(Color.parseColor("#ff999999"));
        loopIntervalInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                MotionRecordSettingDialog.this.presenter.onLoopIntervalChanged(s.toString());

            }
        });

        // Binds the switch and the three buttons to this dialog's click handling. closeButton is
        // bound again below with its own listener.
        TextUtils2.bindClick(switchIcon,this);
        TextUtils2.bindClick(closeButton, this);
        TextUtils2.bindClick( negativeButton, this);
        TextUtils2.bindClick(positiveButton, this);



        // Consumes every touch while the loading mask is visible, so nothing beneath it can be
        // tapped during loading. A GONE mask gets no touches.
        loadingMask.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                return true;// 拦截触摸事件
            }
        });
        outsideMask.setBackgroundColor(Color.parseColor("#00000000"));
        outsideMask.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 对话框外层的触摸一律拦截
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    Rect rect = new Rect();
                    rootLayout.getHitRect(rect);

                    // Grows the form's hit rectangle by the touch slop on each side. For example,
                    // (100,200)-(500,600) with a slop of 24px becomes (76,176)-(524,624).
                    int slop = ViewConfiguration.get(getOwnerActivity()).getScaledTouchSlop();
                    rect.inset(-slop, -slop);

                    if (rect.contains(x, y)) {
                        return true;
                    }
                }
                // Both paths return true, so every touch on the outer mask is consumed whether or
                // not it lands near the form.
                return true;// 拦截触摸事件
            }
        });

        // Close runs dismissAndReturn, then dismiss(), and only then asks the manager for dialog
        // 3.
        TextUtils2.bindClick(closeButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndReturn(MotionRecordSettingDialog.this);
                MotionRecordSettingDialog.this.dismiss();
                MotionRecordSettingDialog.this.manager.showDialog(3);
            }
        });

        // Runs last, so every view, filter and listener is in place before the presenter first
        // acts.
        this.presenter.start();
    }

    /**
     * Calls self() on the dialog and hands back the same instance, typed as the base class.
     */
    public static BaseMenuDialog dismissAndReturn(MotionRecordSettingDialog dialog) {
        dialog.self();
        return dialog;
    }

    /**
     * true selects the switch and locks the count input with pale text; false unlocks it with dark
     * text. The count labels turn #ffd5d5d5 when locked and #ff999999 when open. The interval
     * input is untouched in both cases.
     */
    public void setLoopInputsEnabled(boolean selected){

        switchIcon.setSelected(selected);
        String color = "#ffd5d5d5";
        if (selected) { // 输入框不可用
            loopCountInput.setEnabled(false);
            loopCountInput.setTextColor(Color.parseColor("#fff5f5f5"));
        } else { // 输入框可用
            loopCountInput.setEnabled(true);
            loopCountInput.setTextColor(Color.parseColor("#ff5d5d5d"));
            color = "#ff999999";
        }
        loopCountText.setTextColor(Color.parseColor(color));
        loopCountUnit.setTextColor(Color.parseColor(color));
    }
    /**
     * Sets the name field's selected state and the error text's visibility together, so the two
     * always agree.
     */
    public void setNameErrorVisible(boolean visible){
        if(visible){
          nameInput.setSelected(true);
          nameErrorText.setVisibility(View.VISIBLE);
            }else {
          nameInput.setSelected(false);
          nameErrorText.setVisibility(View.GONE);
        }
    }
    /**
     * Each call with true builds a fresh rotation about the icon's centre: one turn per second,
     * linear and repeating forever. clearAnimation drops any earlier animation first, so calls do
     * not stack. false stops the spin and hides the mask, which also ends its touch blocking.
     */
    public void setLoadingVisible(boolean visible){
        if(visible){
            RotateAnimation rotate = new RotateAnimation(0.0F, 359.0F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            rotate.setDuration(1000L);
            rotate.setFillAfter(true);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setRepeatMode(Animation.RESTART);
            rotate.setRepeatCount(Animation.INFINITE);
            loadingIcon.clearAnimation();
            loadingIcon.setAnimation(rotate);
            loadingMask.setVisibility(View.VISIBLE);
        } else{
            loadingIcon.clearAnimation();
            loadingMask.setVisibility(View.GONE);
        }
    }
    /**
     * Does nothing unless the loading mask is showing. true makes its background fully
     * transparent; false makes it half-opaque black, since alpha 0x80 is 128 of 255.
     */
    public void setMaskVisible(boolean visible){
        if (loadingMask.getVisibility() != View.VISIBLE) {
            return;
        }
        String color ="#80000000";
        if (visible){
             color ="#00000000";
        }
        loadingMask.setBackgroundColor(Color.parseColor(color));
    }

}
