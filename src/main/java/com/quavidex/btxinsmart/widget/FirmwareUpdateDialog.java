package com.quavidex.btxinsmart.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.ble.BleManager;
import com.quavidex.btxinsmart.inter.GetDeviceVersion;

/**
 * The menu's firmware entry: shows itself and the firmware version the connected speaker
 * reports. It asks the speaker through BleManager.getDeviceVersion and hears the answer through
 * the GetDeviceVersion listener CSmartApplication keeps. With no speaker connected it says so; a
 * speaker that does not answer within ANSWER_TIMEOUT_MS is reported as silent.
 */
public class FirmwareUpdateDialog extends Dialog implements GetDeviceVersion {

    private static final long ANSWER_TIMEOUT_MS = 5000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TextView tvVersion;
    private boolean mAnswered;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            tvVersion.setText(R.string.firmware_no_answer);
        }
    };

    public FirmwareUpdateDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_firmware_update);
        tvVersion = (TextView) findViewById(R.id.tv_firmware_version);
        findViewById(R.id.tv_firmware_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.removeCallbacks(mTimeout);
                // A late answer no longer reaches this dialog.
                mAnswered = true;
                CSmartApplication.getInstance().getController().onGetDeviceVersion(null);
            }
        });
        show();
        BleManager bleManager = BleManager.getInstance();
        if (bleManager == null || bleManager.getConnectedNum() == 0) {
            mAnswered = true;
            tvVersion.setText(R.string.toast_no_device);
            return;
        }
        tvVersion.setText(R.string.firmware_reading);
        CSmartApplication.getInstance().getController().onGetDeviceVersion(this);
        mHandler.postDelayed(mTimeout, ANSWER_TIMEOUT_MS);
        bleManager.getDeviceVersion();
    }

    /**
     * The speaker's answer; it may come on any thread, so it is shown from the main thread.
     */
    @Override
    public void onGetDeviceVersion(final String version) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAnswered) {
                    return;
                }
                mAnswered = true;
                mHandler.removeCallbacks(mTimeout);
                tvVersion.setText(getContext().getString(R.string.firmware_version,
                        TextUtils.isEmpty(version) ? "?" : version));
            }
        });
    }
}
