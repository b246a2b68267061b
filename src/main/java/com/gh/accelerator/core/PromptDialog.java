/*
 * Shows a configurable two-button prompt using the plugin's own layout. A Builder gathers texts,
 * colours, size, tag, listeners and the cancelable flag, and create hands it to the dialog.
 * initViews inflates the views and onCreate applies the settings. Each showing starts a fresh
 * PromptDialogEvent that holds the texts and counts views and button hits, and dismissal sends it
 * via execute. When cancelable is set, touches on the transparent mask outside the card dismiss
 * the dialog.
 */
package com.gh.accelerator.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gh.accelerator.accplugin.R;

public class PromptDialog extends BaseMenuDialog {

    /**
     * The same Builder is read again in onShown and in the click handlers, so later changes to it
     * still take effect there.
     */
    public Builder params;

    public TextView titleView;
    public TextView contentView;
    public RelativeLayout negativeButton;
    public RelativeLayout positiveButton;
    public LinearLayout rootLayout;
    public RelativeLayout outsideMask;
    public TextView negativeText;
    public TextView positiveText;

    /**
     * Replaced in onShown and sent in onDismissed; the click handlers add to whichever instance is
     * current.
     */
    public PromptDialogEvent stats;

    private PromptDialog(Activity activity, Builder p) {
        super(activity, 5, false);
        params = p;
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    @Override
    public boolean initViews() {
        try {
            PluginViewLoader loader = new PluginViewLoader(getOwnerActivity());
            // If the plugin layout cannot be loaded, false is returned and the view fields stay
            // null.
            setContentView(loader.createView(true, R.layout.dialog_prompt));
        } catch (PluginViewLoader.LoadException e) {
            e.printStackTrace();
            return false;
        }

        outsideMask = findViewById(R.id.rl_outside_mask);
        rootLayout = findViewById(R.id.rl_root);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        negativeButton = findViewById(R.id.rl_negative_btn);
        positiveButton = findViewById(R.id.rl_positive_btn);
        negativeText = findViewById(R.id.tv_negative_text);
        positiveText = findViewById(R.id.tv_positive_text);

        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops here when the content was not set up, so none of the view fields below are
        // touched.
        if (!super.contentReady) {
            return;
        }

        Window win = getWindow();
        if (win != null) {
            // The transparent mask fills the screen and gets touches around the card.
            win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        lifecycleListener = new LifecycleListener() {
            @Override
            public void onCancelled(BaseMenuDialog dialog) {
            }

            @Override
            public void onDismissed(BaseMenuDialog dialog) {
                stats.execute();
            }

            @Override
            public void onShown(BaseMenuDialog dialog) {
                // A new record for each showing, so counts already sent on an earlier dismissal
                // are not sent again.
                stats = new PromptDialogEvent();
                ++stats.pageViews;
                stats.title = params.title;
                stats.content = params.content;
                stats.negativeButtonText = params.negativeButtonText;
                stats.tag = params.tag;
                stats.positiveButtonText = params.positiveButtonText;
            }
        };

        // Integer.MIN_VALUE, set by the Builder constructor, keeps the layout's own width or
        // height. Any other value, including MATCH_PARENT (-1), replaces it.
        if (params.width != Integer.MIN_VALUE) {
            rootLayout.getLayoutParams().width = params.width;
        }
        if (params.height != Integer.MIN_VALUE) {
            rootLayout.getLayoutParams().height = params.height;
        }

        // A null text or colour leaves the layout's default in place.
        if (params.title != null) {
            titleView.setText(params.title);
        }

        if (params.titleColor != null) {
            // Colours are strings for Color.parseColor, such as "#FF0000" or "#80FF0000"; a string
            // it cannot parse throws IllegalArgumentException here.
            titleView.setTextColor(Color.parseColor(params.titleColor));
        }

        if (params.content != null) {
            contentView.setText(params.content);
        }

        if (params.contentColor != null) {
            contentView.setTextColor(Color.parseColor(params.contentColor));
        }

        if (params.negativeButtonText != null) {
            negativeText.setText(params.negativeButtonText);
        }

        if (params.negativeColor != null) {
            negativeText.setTextColor(Color.parseColor(params.negativeColor));
        }

        if (params.positiveButtonText != null) {
            positiveText.setText(params.positiveButtonText);
        }

        if (params.positiveColor != null) {
            positiveText.setTextColor(Color.parseColor(params.positiveColor));
        }

        // Fully transparent, so the mask catches touches without dimming what lies behind it.
        outsideMask.setBackgroundColor(Color.parseColor("#00000000"));
        outsideMask.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each gesture is judged once, on its first touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    Rect rect = new Rect();
                    rootLayout.getHitRect(rect);
                    // widen the dialog bounds by the touch slop before treating a touch as outside
                    int slop = -ViewConfiguration.get(getOwnerActivity()).getScaledTouchSlop();
                    // With a slop of 24 px, a card hit rect of (100,200)-(500,600) becomes
                    // (76,176)-(524,624), and only touches beyond that count as outside.
                    rect.inset(slop, slop);
                    if (!rect.contains(x, y) && params.cancelable) {
                        dismiss();
                    }
                }

                // Returning true consumes every event on the mask, so touches never reach views
                // beneath it, whether or not the dialog was dismissed.
                return true;
            }
        });

        TextUtils2.bindClick(negativeButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button taps only count and forward to the listener; the dialog stays open unless
                // the listener dismisses it.
                ++stats.negativeButtonHits;

                if (params.negativeClickListener != null) {
                    params.negativeClickListener.onMenuClick(PromptDialog.this, v);
                }
            }
        });

        TextUtils2.bindClick(positiveButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ++stats.positiveButtonHits;

                if (params.positiveClickListener != null) {
                    params.positiveClickListener.onMenuClick(PromptDialog.this, v);
                }
            }
        });

    }

    /**
     * Fields are public and set directly. The constructor only marks width and height as unset,
     * leaving texts and colours null, tag at 0 and cancelable false.
     */
    public static class Builder {
        public int width;
        public int height;
        public String title;
        public String titleColor;
        public String content;
        public String contentColor;
        public String negativeButtonText;
        public String negativeColor;
        public String positiveButtonText;
        public String positiveColor;
        public int tag;

        public ClickListener negativeClickListener;
        public ClickListener positiveClickListener;

        public boolean cancelable;

        public Builder() {
            width = Integer.MIN_VALUE;
            height = Integer.MIN_VALUE;
        }

        public PromptDialog create(Activity activity) {
            return new PromptDialog(activity, this);
        }
    }
}
