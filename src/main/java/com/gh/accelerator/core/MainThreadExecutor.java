package com.gh.accelerator.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * post() always queues the command, so it never runs inline, even when called from the main
 * thread.
 */
public final class MainThreadExecutor implements Executor {
  public final Handler mainHandler = new Handler(Looper.getMainLooper());

  @Override
  public void execute(Runnable command) {
    mainHandler.post(command);
  }
}
