/*
 * A draggable, non-focusable recording menu that switches between a folded strip, an unfolded
 * button panel and a time-limit panel, and forwards button taps to a RecordListener. Touches on
 * the unfolded panel are hit-tested by coordinates against menuButtons, so pressed highlighting
 * and clicks are driven here rather than by the buttons' own listeners, and vertical drags move
 * the window through moveWindow. menuState holds the recording state and refreshMenu renders it; a
 * start tap runs a three-second CountdownTimer whose completion starts recording. The static
 * savedPositionY is shared by every instance, so a new menu opens at the last dragged height.
 */
package com.gh.accelerator.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.gh.accelerator.accplugin.R;

public class RecordMenuDialog extends BaseMenuDialog {

  // 记忆显示位置
  public static int savedPositionY = Integer.MIN_VALUE;
  public ConstraintLayout reachLimitPanel;
  public LinearLayout foldPanel;
  public LinearLayout foldStatePanel;
  public TextView stateDescription;
  public ConstraintLayout unfoldRoot;
  public ConstraintLayout unfoldPanel;
  public RelativeLayout foldButton;
  public RelativeLayout exitButton;
  public RelativeLayout startTerminateButton;
  public TextView startTerminateText;
  public RelativeLayout pauseResumeButton;
  public ImageView pauseIcon;
  public RelativeLayout videoButton;
  public RelativeLayout guideBubble;

  /**
   * The hit-test set for the unfolded panel, filled by initViews; both touch handlers loop over it
   * to set and clear pressed state.
   */
  public View[] menuButtons;

  public static final int MENU_STATE_IDLE = 0; // Action:	开始
  public static final int MENU_STATE_COUNTING_DOWN = 1; // Action:	取消倒数
  public static final int MENU_STATE_RECORDING = 2; // Action:	停止,暂停录制
  public static final int MENU_STATE_PAUSED = 3; // Action:	停止,恢复录制
  public static final int MENU_STATE_HEALTH = 4; // Action:	停止,暂停录制
  /**
   * Holds one of the MENU_STATE_* values, which refreshMenu maps to button and indicator states.
   */
  public int menuState;

  // 倒数计时
  public CountdownTimer countdown;
  /**
   * Raw screen Y of the previous touch event; each move drags the window by the difference from
   * it.
   */
  public float lastRawY;

  public float touchDownX;
  public float touchDownY;
  /**
   * One dp in pixels; a touch counts as a tap only when its rounded movement between down and up
   * is below this on both axes, so at density 1 the rounded movement must be zero.
   */
  public int clickSlop;

  /**
   * Lowest allowed window position, set in onShown to screen height minus the taller panel, and 0
   * until then, which pins drags to the top; a 2000 px screen with panels 100 and 400 px high
   * gives 1600.
   */
  public int maxOffsetY;

  public RecordListener controller;
  /**
   * Must be assigned by the caller before the dialog is shown, since onShown and the click paths
   * increment its counters.
   */
  public CaptureMotionStats statistics;


  public RecordMenuDialog(Activity activity, RecordListener controller) {
    // Passes managed = true, so register never adds this dialog to the DialogManager, while type 8
    // is neither 1 nor 3, so dismissal still calls removeDialog.
    super(activity, 8, true);
    this.controller = controller;
  }

  /**
   * Hit-tests panel coordinates over the unfolded panel's buttons via TextUtils2.findViewAt;
   * callers treat null as no button at that point.
   */
  public static View findButtonAt(RecordMenuDialog dialog, int x, int y) {
    return TextUtils2.findViewAt(x, y, dialog.unfoldPanel,
        dialog.menuButtons);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The base onCreate runs initViews, so the views used by refreshMenu and the listeners below
    // exist only after this call.
    super.onCreate(savedInstanceState);
    Window window = getWindow();
    if (window != null) {
      // Overrides the base CENTER gravity, so lp.x and lp.y below are offsets from the top-left
      // corner.
      window.setGravity(Gravity.LEFT | Gravity.TOP);
    }

    // 1.状态机
    menuState = MENU_STATE_IDLE;
    refreshMenu();

    // 2.显示位置
    if (savedPositionY == Integer.MIN_VALUE) {
      // While no position has been saved, the menu starts a sixth of the way down; an 1800 px
      // screen gives 300, and the integer division happens before Math.round.
      savedPositionY = Math.round(ScreenUtils.getScreenHeight() / 6);
    }
    final Window dialogWindow = getWindow();
    if (dialogWindow != null) {
      WindowManager.LayoutParams lp = dialogWindow.getAttributes();
      lp.x = 0;
      lp.y = savedPositionY;
      dialogWindow.setAttributes(lp);
    }

    // 3.监听菜单的生命周期
    lifecycleListener = new LifecycleListener() {

      // Setting this listener is what lets the base class's show and dismiss callbacks act. On
      // show the drag limit uses the taller panel so neither can be dragged past the screen
      // bottom.
      @Override
      public void onShown(BaseMenuDialog dialog) {
        int foldHeight = foldPanel.getHeight();
        int unfoldHeight = unfoldPanel.getHeight();
        int winHeight = (foldHeight > unfoldHeight) ? foldHeight : unfoldHeight;
        maxOffsetY = ScreenUtils.getScreenHeight() - winHeight;
        statistics.page_views++;
        showPanel(MENU_UNFOLD);
        if (unfoldRoot.getVisibility() == View.VISIBLE) {
          guideBubble.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onDismissed(BaseMenuDialog dialog) {
        if (countdown != null) {
          countdown.stop();
        }
      }

      @Override
      public void onCancelled(BaseMenuDialog dialog) {
      }
    };

    // 为实现点击按钮的效果,需要在最外层 unfoldPanel 上处理 touch
    clickSlop = SizeUtils.dp2px(1.0F);
    // The folded strip handles only down, move and up: a near-still up unfolds the menu, moves
    // drag the window, and other actions are consumed without updating lastRawY.
    foldPanel.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            touchDownX = event.getX();
            touchDownY = event.getY();
            break;
          case MotionEvent.ACTION_UP:
            // At density 3 clickSlop is 3, so a down at (10,10) and an up at (11.2,10.4) round to
            // dx 1 and dy 0 and count as a tap.
            int dx = Math.round(Math.abs(event.getX() - touchDownX));
            int dy = Math.round(Math.abs(event.getY() - touchDownY));
            if (dx < clickSlop && dy < clickSlop) {
              showPanel(MENU_UNFOLD);
            }
            return true;
          case MotionEvent.ACTION_MOVE:
            float rawY = event.getRawY();
            int offsetY = Math.round(rawY - lastRawY);
            moveWindow(RecordMenuDialog.this, offsetY);
            break;
          default:
            return true;
        }
        lastRawY = event.getRawY();
        return true;
      }
    });

    // The unfolded panel consumes every event and tracks buttons by position, so the pressed
    // highlight follows the finger, and a click fires for the button under the up point only if
    // the finger moved less than clickSlop since down.
    unfoldPanel.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        int x;
        int y;
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            touchDownX = event.getX();
            touchDownY = event.getY();
            lastRawY = event.getRawY();

            x = Math.round(event.getX());
            y = Math.round(event.getY());
            View pressedButton = findButtonAt(RecordMenuDialog.this, x, y);
            if (pressedButton == null) {
              for (View btn : menuButtons) {
                if (btn.isPressed()) {
                  btn.setPressed(false);
                }
              }
            } else {
              for (View btn : menuButtons) {
                if (btn == pressedButton) {
                  btn.setPressed(true);
                } else {
                  btn.setPressed(false);
                }
              }
            }
            // Any touch on the panel hides the guide bubble shown in onShown.
            guideBubble.setVisibility(View.GONE);
            break;
          case MotionEvent.ACTION_UP:
            int dx = Math.round(Math.abs(event.getX() - touchDownX));
            int dy = Math.round(Math.abs(event.getY() - touchDownY));
            if (dx < clickSlop && dy < clickSlop) {
              x = Math.round(event.getX());
              y = Math.round(event.getY());
              View clickedButton = findButtonAt(RecordMenuDialog.this, x, y);
              if (clickedButton != null) {
                onMenuClick(clickedButton);
              }
            }
            // Pressed state is cleared on every up, whether or not a click fired.
            for (View btn : menuButtons) {
              if (btn.isPressed()) {
                btn.setPressed(false);
              }
            }
            break;
          case MotionEvent.ACTION_MOVE:
            float rawY = event.getRawY();
            int offsetY = Math.round(rawY - lastRawY);
            // Moves drag the window here too, so a press that travels past the slop ends without a
            // click.
            moveWindow(RecordMenuDialog.this, offsetY);
            lastRawY = event.getRawY();

            x = Math.round(event.getX());
            y = Math.round(event.getY());
            View currentButton = findButtonAt(RecordMenuDialog.this, x, y);
            if (currentButton == null) {
              for (View btn : menuButtons) {
                if (btn.isPressed()) {
                  btn.setPressed(false);
                }
              }
            } else {
              for (View btn : menuButtons) {
                if (btn == currentButton) {
                  btn.setPressed(true);
                } else {
                  btn.setPressed(false);
                }
              }
            }
            break;
          default:
            break;
        }
        return true;
      }
    });

    TextUtils2.bindClick(reachLimitPanel, new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // A tap counts a limit-panel hit and asks the controller to stop; menuState is left
        // unchanged.
        statistics.recordTimeLimit.pageHits++;
        controller.stopRecording();
      }
    });
  }

  public static void moveWindow(RecordMenuDialog dialog, int offsetY) {
    Window window = dialog.getWindow();
    if (window != null) {
      WindowManager.LayoutParams attr = window.getAttributes();
      // With maxOffsetY 1600, a window at y 1550 moved by +100 gives 1650, which is clamped to
      // 1600 and also becomes savedPositionY.
      int resultY = attr.y + offsetY;
      // Keep the window between the top and the computed bottom limit
      if (resultY < 0) {
        resultY = 0;
      }
      if (resultY > dialog.maxOffsetY) {
        resultY = dialog.maxOffsetY;
      }
      attr.x = 0;
      attr.y = resultY;
      savedPositionY = resultY;
      window.setAttributes(attr);
    }
  }

  /**
   * Dispatches by view id for buttons found by the unfolded panel's hit test; ids not listed are
   * ignored.
   */
  public final void onMenuClick(View v) {
    switch (v.getId()) {
      case R.id.rl_menu_fold_btn_fold: {
        Log.log("click " + "rl_menu_unfold_btn_fold");
        showPanel(MENU_FOLD);
        break;
      }
      case R.id.rl_menu_unfold_btn_exit: {
        Log.log("click " + "rl_menu_unfold_btn_exit");
        statistics.exitBtnHits++;
        controller.exit();
        break;
      }
      case R.id.rl_menu_unfold_btn_start_terminate: {
        Log.log("click " + "rl_menu_unfold_btn_start_terminate");
        switch (menuState) {
          case MENU_STATE_IDLE:
            // do count down
            statistics.startBtnHits++;
            // The state changes before the countdown starts, so a second tap on this button takes
            // the cancel branch.
            menuState = MENU_STATE_COUNTING_DOWN;

            if (countdown != null) {
              countdown.stop();
            }

            // With 3 seconds, onTick receives 3, 2, 1 and 0; zero is skipped, so the button shows
            // 3, 2, 1 before onSuccess takes over.
            countdown = new CountdownTimer(3) {

              @Override
              public void onTick(int second) {
                if (second > 0) {
                  startTerminateText.setText(String.valueOf(second));
                  refreshMenu();
                }
              }
            };

            countdown.cancelled = false;
            // doInBackground runs on a cached pool thread; ticks reach the UI thread through the
            // timer's main-looper handler.
            ThreadUtils.executeByCached(countdown);
            break;
          case MENU_STATE_COUNTING_DOWN:
            // cancel count down
            statistics.stopBtnHits++;
            // With a countdown present, only stop() runs here. The reset to idle and stopRecording
            // are in CountdownTimer.onCancel.
            if (countdown != null) {
              countdown.stop();
              break;
            }
            // Reached only when no countdown object exists, so the reset to idle is done directly.
            menuState = MENU_STATE_IDLE;
            refreshMenu();
            controller.stopRecording();
            break;
          case MENU_STATE_RECORDING:
          case MENU_STATE_PAUSED:
          case MENU_STATE_HEALTH:
            // 终止录制
            statistics.stopBtnHits++;
            menuState = MENU_STATE_IDLE;
            refreshMenu();
            controller.stopRecording();
            break;
        }
        break;
      }
      case R.id.rl_menu_unfold_btn_pause_resume: {
        Log.log("click " + "rl_menu_unfold_btn_pause_resume");
        statistics.pauseBtnHits++;
        // Toggles between PAUSED and HEALTH: from RECORDING or HEALTH a tap pauses, and from
        // PAUSED it resumes into HEALTH, which refreshMenu shows like RECORDING.
        menuState = (menuState == MENU_STATE_PAUSED) ? MENU_STATE_HEALTH : MENU_STATE_PAUSED;
        refreshMenu();
        if (menuState == MENU_STATE_PAUSED) {
          controller.pauseRecording();
        } else {
          controller.resumeRecording();
        }
        break;
      }
      case R.id.rl_menu_unfold_btn_goto_introdution_video: {
        Log.log("click " + "rl_menu_unfold_btn_goto_introdution_video");
        statistics.teachingVideoBtnHits++;

        // The menu folds while the intro dialog is open and unfolds again when that dialog reports
        // dismissal.
        showPanel(MENU_FOLD);
        IntroDialog dialog = new IntroDialog(getOwnerActivity(), 1);
        dialog.dismissListener = new IntroDialog.DismissListener() {
          @Override
          public void onDismiss() {
            showPanel(MENU_UNFOLD);
          }
        };
        dialog.show();
        break;
      }
    }
  }

  /**
   * Each known type leaves exactly one of the three panels visible; other values change nothing.
   */
  public void showPanel(int type) {
    switch (type) {
      case MENU_UNFOLD:
        foldPanel.setVisibility(View.GONE);
        unfoldRoot.setVisibility(View.VISIBLE);
        reachLimitPanel.setVisibility(View.GONE);
        break;
      case MENU_FOLD:
        foldPanel.setVisibility(View.VISIBLE);
        unfoldRoot.setVisibility(View.GONE);
        reachLimitPanel.setVisibility(View.GONE);
        break;
      case MENU_REACH_LIMIT:
        // Every switch to the limit panel increments pageViews.
        statistics.recordTimeLimit.pageViews++;
        foldPanel.setVisibility(View.GONE);
        unfoldRoot.setVisibility(View.GONE);
        reachLimitPanel.setVisibility(View.VISIBLE);
        break;
    }
  }

  public static final int MENU_UNFOLD = 1;
  public static final int MENU_FOLD = 0;
  public static final int MENU_REACH_LIMIT = 2;

  @Override
  public boolean initViews() {
    try {
      // A LoadException makes this return false, leaving the view fields null and contentReady
      // false.
      setContentView(new PluginViewLoader(getOwnerActivity()).createView(true,
          R.layout.dialog_motion_cupturer_menu
      ));
      reachLimitPanel = findViewById(R.id.cl_manu_record_reach_limitation);
      foldPanel = findViewById(R.id.ll_menu_fold);
      foldStatePanel = findViewById(R.id.ll_menu_fold_state);
      TextView stateIdentifier = findViewById(R.id.tv_menu_fold_state_indicator);
      stateDescription = findViewById(R.id.tv_menu_fold_state_description);
      unfoldRoot = findViewById(R.id.cl_menu_unfold_root);
      unfoldPanel = findViewById(R.id.cl_menu_unfold);

      // 按钮
      foldButton = findViewById(R.id.rl_menu_fold_btn_fold);
      exitButton = findViewById(R.id.rl_menu_unfold_btn_exit);
      startTerminateButton = findViewById(R.id.rl_menu_unfold_btn_start_terminate);
      startTerminateText = findViewById(R.id.tv_menu_unfold_btn_start_terminate);
      pauseResumeButton = findViewById(R.id.rl_menu_unfold_btn_pause_resume);
      pauseIcon = findViewById(R.id.iv_menu_unfold_btn_pause_resume);
      videoButton = findViewById(R.id.rl_menu_unfold_btn_goto_introdution_video);

      guideBubble = findViewById(R.id.rl_menu_guide_bubble);

      // These are the only views the unfolded panel's hit test can find and the only ones whose
      // pressed state the touch handlers manage.
      menuButtons = new View[] {
          foldButton,
          exitButton,
          startTerminateButton,
          pauseResumeButton,
          videoButton
      };

      return true;
    } catch (PluginViewLoader.LoadException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * COUNTING_DOWN leaves the button text alone, so the value set by onTick stays visible; HEALTH
   * renders the same as RECORDING, and only these two and PAUSED show the fold-state strip.
   */
  public final void refreshMenu() {
    switch (menuState) {
      case MENU_STATE_IDLE: {
        startTerminateText.setText("");
        startTerminateText.setSelected(false);
        startTerminateText.setActivated(false);
        pauseIcon.setSelected(false);
        pauseResumeButton.setVisibility(View.GONE);
        foldStatePanel.setVisibility(View.GONE);
        break;
      }
      case MENU_STATE_COUNTING_DOWN: {
        startTerminateText.setActivated(true);
        pauseIcon.setSelected(false);
        pauseResumeButton.setVisibility(View.GONE);
        foldStatePanel.setVisibility(View.GONE);
        break;
      }
      case MENU_STATE_HEALTH:
      case MENU_STATE_RECORDING: {
        startTerminateText.setText("");
        startTerminateText.setSelected(true);
        startTerminateText.setActivated(false);
        pauseIcon.setSelected(false);
        pauseResumeButton.setVisibility(View.VISIBLE);

        stateDescription.setText("录制中");
        foldStatePanel.setVisibility(View.VISIBLE);
        break;
      }
      case MENU_STATE_PAUSED: {
        startTerminateText.setText("");
        startTerminateText.setSelected(true);
        startTerminateText.setActivated(false);
        pauseIcon.setSelected(true);
        pauseResumeButton.setVisibility(View.VISIBLE);

        stateDescription.setText("暂停中");
        foldStatePanel.setVisibility(View.VISIBLE);
        break;
      }
    }
  }

  /**
   * An inner class, so its callbacks change menuState and call refreshMenu, showPanel and the
   * controller of the enclosing dialog.
   */
  public abstract class CountdownTimer extends ThreadUtils.SimpleTask {

    public int remaining;
    public Handler handler;
    public Runnable tickRunnable;

    public boolean cancelled;

    public abstract void onTick(int second);

    public CountdownTimer(int second) {
      remaining = second;
      // The main-looper handler makes every onTick run on the UI thread, where the button text can
      // be changed.
      handler = new Handler(Looper.getMainLooper());
      tickRunnable = new Runnable() {

        @Override
        public void run() {
          onTick(remaining);
        }
      };
    }

    @Override
    public Object doInBackground() {
      long timestamp = UnscaleTimeUtils.getInstance().getCurrentTime();
      handler.post(tickRunnable);
      // Polls every 60 ms and steps down once at least 1000 ms of UnscaleTimeUtils time have
      // passed; each second is timed from the poll that noticed the previous one, so a step can
      // run up to about 60 ms long.
      while (remaining != 0 && !cancelled) {
        if (UnscaleTimeUtils.getInstance().getCurrentTime() - timestamp >= 1000) {
          remaining--;
          handler.post(tickRunnable);
          timestamp = UnscaleTimeUtils.getInstance().getCurrentTime();
        }
        SystemClock.sleep(60);
      }
      return null;
    }

    @Override
    public void onSuccess(Object result) {
      Log.log("count down finish");
      menuState = MENU_STATE_RECORDING;
      refreshMenu();
      showPanel(MENU_FOLD);
      controller.startRecording();
    }

    @Override
    public void onDone() {
      super.onDone();
    }

    @Override
    public void onCancel() {
      // A cancelled countdown returns the menu to IDLE and tells the controller to stop.
      super.onCancel();
      menuState = MENU_STATE_IDLE;
      refreshMenu();
      controller.stopRecording();
    }

    /**
     * The flag ends the polling loop at its next check, and cancel(true) asks the task itself to
     * cancel.
     */
    public void stop() {
      cancelled = true;
      cancel(true);
    }
  }
}
