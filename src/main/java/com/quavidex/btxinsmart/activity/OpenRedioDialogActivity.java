/*
 * Dialog-style screen that turns the radio on, off, or on a timer and reports the choice to its
 * caller. Either the launching intent's "tag" starts the progress sequence at once, or the user
 * picks an option, and OnSeting hides the choices and posts run. run animates a progress label
 * every 500 ms, then sets result code 3 with whichType and closes. Cancel returns whichType 0 at
 * once.
 */
package com.quavidex.btxinsmart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.utils.Constants;

/**
 * 设置中的开启收音机功能弹框
 */

public class OpenRedioDialogActivity extends FragmentActivity {

    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_cancel)
    TextView tvCancel;
    @Bind(R.id.lay_setting)
    RelativeLayout laySet;
    @Bind(R.id.ll_cancel)
    LinearLayout llCancel;
    @Bind(R.id.ll_system_music)
    LinearLayout llSystemMusic;

    /**
     * Stands in for a missing ISSAVE extra, so any other value means the caller passed one.
     */
    private static final int NOSAVE = -1;
    Handler handler = new Handler();
    /**
     * String resource id used as the verb in the progress text; initUI replaces it with the "tag"
     * extra, or 0 when there is none.
     */
    private int openclose = R.string.open_device;
    /**
     * Sent back as the result extra: 0 cancel, 1 open, 2 close, 3 the sometime option.
     */
    private int whichType = 0;
    private int isSave;

    /**
     * Ticks 1 to 8 show the progress text with one to three dots cycling (i goes 1, 2, 0, so "..",
     * "...", "."). From tick 9 it shows success and sets the result, and tick 12 finishes the
     * activity. The first tick runs at once and tick 12 comes about 5.5 s later, after which run
     * stops posting itself.
     */
    Runnable run = new Runnable() {
        String[] dian = {".", "..", "..."};
        private int time;
        private int i;

        @Override
        public void run() {
            if (time < 12) {
                time++;
                i++;
                i = i % 3;
                tvCancel.setText(getString(R.string.redio_isseting_music, getString(openclose)) + dian[i]);
                if (time >= 9) {
                    tvCancel.setText(getString(R.string.redio_isseting_success));
                    setResult();
                    // This clears pending posts, but the postDelayed below posts again, so ticks
                    // go on until time reaches 12.
                    handler.removeCallbacks(run);
                    if (time >= 12) {
                        finish();
                    }
                }
                handler.postDelayed(this, 500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_open_redio_dialog);
        ButterKnife.bind(this);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Makes the dialog window 80% opaque.
        lp.alpha = (float) 0.8;
        getWindow().setAttributes(lp);
        initUI();
    }

    private void initUI() {
        isSave = getIntent().getIntExtra(Constants.ISSAVE, NOSAVE);
        openclose = getIntent().getIntExtra("tag", 0);
        // A nonzero tag is taken as the label resource and starts the sequence without a user
        // choice.
        if (openclose != 0) {

            OnSeting(openclose);
        }

        // A present ISSAVE extra replaces the title and cancel text with the already-saved
        // wording.
        if (isSave != NOSAVE) {
            tvTitle.setText(getString(R.string.redio_music_issave_system));
            tvCancel.setText(getString(R.string.check_over));
        }

    }

    @OnClick({R.id.tv_cancel, R.id.tv_openmusic, R.id.tv_closemusic, R.id.tv_sometime})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                whichType = 0;
                setResult();
                finish();
                break;
            case R.id.tv_openmusic:
                whichType = 1;
                OnSeting(R.string.open_device);
                break;
            case R.id.tv_closemusic:
                whichType = 2;
                OnSeting(R.string.close_device);
                break;
            // The timed option uses the same "open" label as a plain open; only whichType differs.
            case R.id.tv_sometime:
                whichType = 3;
                OnSeting(R.string.open_device);
                break;
            default:
                break;
        }
    }

    /**
     * 设置结果，控制开启收音机还是关闭收音机，或者是定时开启收音机
     */
    private void setResult() {
        // Result code 3 carries whichType; this runs on cancel and again on each of run's final
        // ticks.
        Intent intent = new Intent();
        intent.putExtra("whichType", whichType);
        setResult(3, intent);
    }

    /**
     * 设置文本的背景色，及文本的效果
     */
    private void OnSeting(final int openclose) {
        // Stores the label for run, hides the option layout so no second choice can start, and
        // disables cancel while the sequence runs.
        this.openclose = openclose;
        laySet.setVisibility(View.GONE);
        llCancel.setPadding(0, 0, 0, 100);
        llCancel.setBackgroundResource(R.drawable.bg_cancel_whte);
        llSystemMusic.setBackgroundResource(R.drawable.bg_system_music_whte);
        tvCancel.setClickable(false);
        tvCancel.setTextColor(ContextCompat.getColor(this, R.color.black_4));
        tvCancel.setText(getString(R.string.redio_isseting_music, getString(openclose)) + ".");
        handler.post(run);
    }

    /**
     * 移除未执行的回调
     */
    @Override
    protected void onDestroy() {
        // Stops any queued tick from touching views after the activity is gone.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(run);
        }
    }
}
