package com.quavidex.btxinsmart.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.quavidex.btxinsmart.R;

/**
 * Tells that Bluetooth is off. "Turn on" answers RESULT_TURN_ON (10002) to the connect screen,
 * which started this with request 10001 and then asks the system to enable Bluetooth; "Quit" only
 * closes the dialog.
 */
public class OpenDialogActivity extends FragmentActivity implements View.OnClickListener {
    public static final int RESULT_TURN_ON = 10002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_open_dialog);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setResult(v.getId() == R.id.tv_done ? RESULT_TURN_ON : RESULT_CANCELED);
        finish();
    }
}
