/*
 * Drops clicks that arrive within intervalMillis of the last accepted one and forwards accepted
 * clicks to the delegate. It reaches the delegate by casting this to DelegatingClickListener, so
 * every subclass must be one. In shared mode, a static flag common to all instances is cleared and
 * later set again by a runnable posted on the clicked view. Otherwise, the last accepted time is
 * kept per view in a tag.
 */
package com.gh.accelerator.core;

import android.view.View;

/**
 * 避免快速点击事件冲突，增加控制等待时间
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    public boolean shared; // 标志，为true时所有实例共用间隔，为false时按单个View计算间隔
    public long intervalMillis; // 间隔时间
    public static boolean enabled = true; // 所有实例共用的可点击状态

    public static final Runnable enableRunnable = new Runnable() { // 间隔时间过后恢复可点击状态
        @Override
        public void run() {
            enabled = true;//状态为true，表示可以执行
        }
    };

    /**
     * @param shared         标志，为true时所有实例共用间隔，为false时按单个View计算间隔
     * @param intervalMillis 间隔时间
     */

    public DebouncedClickListener(boolean shared, long intervalMillis) {
        //是否所有实例共用间隔
        this.shared = shared;
        //间隔时间
        this.intervalMillis = intervalMillis;
    }

    /**
     * 单击监听
     */
    @Override
    public final void onClick(View v) {
        boolean fire; //判断条件，返回值为boolean类型

        if (shared) {
            //true时策略一
            if (!enabled) {
                return;
            }

            enabled = false;
            v.postDelayed(enableRunnable, intervalMillis);//开启等待队列,让间隔时间过后再更改enabled的状态
        } else {
            //false时策略二
            fire = true;
            long intervalMillis = this.intervalMillis;

            if (v == null){
                throw new NullPointerException("Argument 'view' of type View (#0 out of 2, zero-based) is marked by @androidx.annotation.NonNull but got null for it");
            }

            long ts = System.currentTimeMillis(); //获取当前时间
            // A missing or non-Long tag leaves fire true, so the first click on a view always
            // passes.
            Object tag = v.getTag(2130706431); //获取上次点击时间的tag内容
            if (tag instanceof Long) {
                final long last = (Long) tag;
                final long elapse = ts - last;
                // The comparison is strictly greater: with a 500 ms interval and a last click at
                // 1000, a click at 1500 is dropped and one at 1501 fires.
                fire = elapse > intervalMillis;
            }

            if (fire) {
                //开始计数，将开始计时时间放入tag
                v.setTag(2130706431, ts);
            } else {
                return;
            }
        }

        ((DelegatingClickListener) this).delegate.onClick(v);
    }
}
