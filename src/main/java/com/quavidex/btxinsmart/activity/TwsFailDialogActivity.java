package com.quavidex.btxinsmart.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.quavidex.btxinsmart.R;

/**
 * Tells that the second speaker could not be paired. Retry answers RESULT_RETRY (0x2714) to the
 * TWS screen, which started this with request 0x2713; Cancel answers RESULT_CANCELED.
 */
public class TwsFailDialogActivity extends FragmentActivity implements View.OnClickListener {
    public static final int RESULT_RETRY = 0x2714;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tws_fail_dialog);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_retry).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setResult(v.getId() == R.id.tv_retry ? RESULT_RETRY : RESULT_CANCELED);
        finish();
    }
}
