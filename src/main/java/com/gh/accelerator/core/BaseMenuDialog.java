/*
 * A base Android dialog set up as an undimmed, transparent, non-focusable panel with no title,
 * which routes its own show, dismiss and cancel events to one LifecycleListener and view clicks to
 * a ClickListener. onCreate calls the subclass's initViews, then installs the platform listeners
 * through super, because the public setters are overridden to throw. The show and dismiss paths
 * register with and unregister from the DialogManager singleton only while a LifecycleListener is
 * set, and register and unregister further filter by the managed flag and dialogType.
 */
package com.gh.accelerator.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseMenuDialog extends Dialog implements View.OnClickListener {

  public ClickListener clickListener;
  public LifecycleListener lifecycleListener;

  public Window window;
  public DialogManager manager;
  public int dialogType;
  public boolean contentReady;
  public boolean managed;

  /**
   * Window setup runs only when getWindow returns a window; otherwise the dialog stays cancelable
   * and only the three fields below are set.
   */
  public BaseMenuDialog(Activity activity, int dialogType, boolean isManaged) {
    super(activity);
    setOwnerActivity(activity);
    window = getWindow();
    if (window != null) {
      window.requestFeature(Window.FEATURE_NO_TITLE);
      // FLAG_NOT_FOCUSABLE leaves key input and focus with the window behind the dialog.
      window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
          WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
      window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
      window.setGravity(Gravity.CENTER);
      WindowManager.LayoutParams params = window.getAttributes();
      params.x = 0;
      params.y = 0;
      window.setAttributes(params);
      window.setDimAmount(0);// 显示的dialog之外不暗
      window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
      setCancelable(false);
    }
    this.dialogType = dialogType;
    this.managed = isManaged;
    this.manager = DialogManager.getInstance();
  }

  /**
   * Dialogs of type 3 or 1 are never removed here; every other type is handed to removeDialog,
   * whether or not register added it.
   */
  public void unregister() {
    if (3 != dialogType &&
        1 != dialogType) {
      manager.removeDialog(this);
    }
  }

  /**
   * Only unmanaged dialogs are added, and each first sets the manager's dialogType to its own, so
   * the last registered dialog's type is the one kept.
   */
  public void register() {
    if (!managed) {
      manager.dialogType = dialogType;
      manager.addDialog(this);
    }
  }

  public BaseMenuDialog self() {
    // For subclass
    return this;
  }

  public abstract boolean initViews();

  public void onUserCancel() {
    // For subclass
  }

  /**
   * Runs the cancel path (onUserCancel, then onCancelled) without cancelling the dialog.
   */
  public void notifyCancelled() {
    if (lifecycleListener != null) {
      onUserCancel();
      lifecycleListener.onCancelled(this);
    }
  }

  // Implement OnClickListener
  @Override
  public void onClick(View v) {
    if (clickListener != null) {
      clickListener.onMenuClick(this, v);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Remembers whether the subclass built its views; onCreate goes on and installs listeners even
    // when this is false.
    contentReady = initViews();

    // These go through super because this class's own setters throw; each callback does nothing
    // until lifecycleListener is set.
    super.setOnShowListener(new DialogInterface.OnShowListener() {

      @Override
      public void onShow(DialogInterface dialog) {
        if (lifecycleListener != null) {
          register();
          lifecycleListener.onShown(BaseMenuDialog.this);
        }
      }
    });
    super.setOnDismissListener(new DialogInterface.OnDismissListener() {

      @Override
      public void onDismiss(DialogInterface dialog) {
        if (lifecycleListener != null) {
          unregister();
          lifecycleListener.onDismissed(BaseMenuDialog.this);
        }
      }
    });
    super.setOnCancelListener(new DialogInterface.OnCancelListener() {

      @Override
      public void onCancel(DialogInterface dialog) {
        if (lifecycleListener != null) {
          onUserCancel();
          lifecycleListener.onCancelled(BaseMenuDialog.this);
        }
      }
    });
  }

  // Deprecate OnXXXListener in favor of customized ones
  @Override
  @Deprecated
  public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
    // Throwing keeps the listeners installed in onCreate in place; callers use lifecycleListener
    // instead.
    throw new UnsupportedOperationException(
        this + " setOnCancelListener is deprecated");
  }

  @Override
  @Deprecated
  public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
    throw new UnsupportedOperationException(
        this + " setOnDismissListener is deprecated");
  }

  @Override
  @Deprecated
  public void setOnShowListener(DialogInterface.OnShowListener listener) {
    throw new UnsupportedOperationException(this + " setOnShowListener is deprecated");
  }

  @Override
  public void show() {
    // Comparing decor visibility before and after super.show detects a GONE-to-VISIBLE change, and
    // only then are register and onShown called from here.
    View decor = window.getDecorView();
    int preState = decor.getVisibility();
    super.show();
    int postState = decor.getVisibility();
    if (preState == View.GONE && postState == View.VISIBLE && lifecycleListener != null) {
      register();
      lifecycleListener.onShown(this);
    }
  }

  public interface ClickListener {
    void onMenuClick(BaseMenuDialog dialog, View view);
  }

  public interface LifecycleListener {
    void onDismissed(BaseMenuDialog dialog);
    void onShown(BaseMenuDialog dialog);
    void onCancelled(BaseMenuDialog dialog);
  }
}
