/*
 * Dialog-style screen that cannot be closed by an outside touch; it fills a progress bar in two
 * steps, then ends with result code 1.
 */
package com.quavidex.btxinsmart.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavidex.btxinsmart.R;

public class OpenSelectDialogActivity extends FragmentActivity {

    @Bind(R.id.progressBar1)
    ProgressBar mProgressBar;

    private int progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_open_select_dialog);
        ButterKnife.bind(this);
        initUI();
    }

    private void initUI() {
        // The first run sets 50, one second later 100, and at about two seconds progress is 100 or
        // more, so it sets result 1 and finishes.
        mProgressBar.post(new Runnable() {
            @Override
            public void run() {
                if (progress >= 100) {
                    setResult(1);
                    finish();
                } else {
                    progress += 50;
                    mProgressBar.setProgress(progress);
                    mProgressBar.postDelayed(this, 1000);
                }
            }
        });
    }

}
