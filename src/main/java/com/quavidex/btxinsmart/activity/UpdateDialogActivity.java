/*
 * Offers an app update and runs its download and install. onCreate reads the AppUpdateInfo from
 * the intent and finishes at once without it. Otherwise it shows the version and the change notes
 * and wires the two buttons. download disables the update button, reuses the notes view as a
 * status line, shows the progress bar and starts the download. The callback moves the bar by
 * percent and hands a finished package to the installer before closing. On a failure it hides the
 * bar, shows the failure text and enables the button again for a retry.
 */
package com.quavidex.btxinsmart.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.quavidex.btxinsmart.R;

/**
 * The app update offer, shown as a dialog by the update checks (extra "update_info", the update
 * service's AppUpdateInfo). It shows the new version and its notes; "update" downloads the
 * package through the update service and hands it to the installer, "later" dismisses it.
 */
public class UpdateDialogActivity extends AppCompatActivity {

    public static final String EXTRA_UPDATE_INFO = "update_info";

    private AppUpdateInfo mUpdateInfo;
    private TextView tvNotes;
    private TextView tvNow;
    private ProgressBar pbUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_dialog);
        // Without the update info there is nothing to show or download, so the dialog closes
        // before any view is bound.
        mUpdateInfo = (AppUpdateInfo) getIntent().getSerializableExtra(EXTRA_UPDATE_INFO);
        if (mUpdateInfo == null) {
            finish();
            return;
        }
        TextView tvVersion = (TextView) findViewById(R.id.tv_update_version);
        tvNotes = (TextView) findViewById(R.id.tv_update_notes);
        tvNow = (TextView) findViewById(R.id.tv_update_now);
        pbUpdate = (ProgressBar) findViewById(R.id.pb_update);

        tvVersion.setText(getString(R.string.update_version, mUpdateInfo.getAppVersionName()));
        String notes = mUpdateInfo.getAppChangeLog();
        // Empty notes hide the view; download makes it visible again to show its status text.
        if (TextUtils.isEmpty(notes)) {
            tvNotes.setVisibility(View.GONE);
        } else {
            tvNotes.setText(notes);
        }
        findViewById(R.id.tv_update_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
    }

    private void download() {
        // Disabled so a second tap cannot start another download while one runs; onFail enables it
        // again.
        tvNow.setEnabled(false);
        tvNotes.setVisibility(View.VISIBLE);
        tvNotes.setText(R.string.update_installing);
        pbUpdate.setProgress(0);
        pbUpdate.setVisibility(View.VISIBLE);
        // The application context is passed to the download and install calls instead of this
        // activity.
        BDAutoUpdateSDK.cpUpdateDownload(getApplicationContext(), mUpdateInfo, new CPUpdateDownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onPercent(int percent, long rcvLen, long fileSize) {
                // The percent the service reports is set on the bar as it is.
                pbUpdate.setProgress(percent);
            }

            @Override
            public void onDownloadComplete(String apkPath) {
                // Once the package is handed to the installer the dialog has nothing left to show,
                // so it closes.
                BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(), apkPath);
                finish();
            }

            @Override
            public void onFail(Throwable error, String content) {
                // A failure reported after the dialog is closing leaves its views alone.
                if (isFinishing()) {
                    return;
                }
                pbUpdate.setVisibility(View.GONE);
                tvNotes.setText(R.string.update_failed);
                tvNow.setEnabled(true);
            }

            @Override
            public void onStop() {
            }
        });
    }
}
