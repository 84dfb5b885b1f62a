package com.quavidex.btxinsmart.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listeners that ignore a second tap within a short interval.
 */
public class DoubleClick {

    /** Taps closer together than this count as one. */
    public static final long MIN_CLICK_INTERVAL = 1000;

    public abstract static class onNoDoubleClickListener implements View.OnClickListener {

        private long mLastClickTime = -MIN_CLICK_INTERVAL;

        @Override
        public void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            if (now - mLastClickTime >= MIN_CLICK_INTERVAL) {
                mLastClickTime = now;
                onNoDoubleClick(v);
            }
        }

        protected abstract void onNoDoubleClick(View v);
    }
}
