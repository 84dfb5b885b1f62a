/*
 * Shows a centred two-button dialog built from the activity_open_dialog layout as soon as it is
 * constructed, and reports which button was tapped. Each button first dismisses the dialog, then
 * passes DONE or CANCEL to the callback given to the constructor.
 */
package com.quavidex.btxinsmart.btaudio.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quavidex.btxinsmart.R;

public class BleDialog {
    private View dialog_view;
    private TextView dialog_content;
    private TextView dialog_title;
    private TextView done, cancle;
    private String message;
    public AlertDialog dialog;
    /**
     * Codes passed to onDeleDialogSelect to tell which button closed the dialog.
     */
    public static final int DONE = 0;
    public static final int CANCEL = 1;
    private DeleDialogCallback mDeleDialogCallback;

    public BleDialog(Context mContext, String btname,
                     DeleDialogCallback mDeleDialogCallback) {
        this.message = message;
        this.mDeleDialogCallback = mDeleDialogCallback;
        showdialog(mContext, btname, message);
    }

    private void showdialog(Context mContext, String btname,
                            String message) {
        dialog_view = LayoutInflater.from(mContext).inflate(
                R.layout.activity_open_dialog, null);
        cancle = (TextView) dialog_view.findViewById(R.id.tv_cancel);
        done = (TextView) dialog_view.findViewById(R.id.tv_done);
        if (dialog == null) {
            dialog = new AlertDialog.Builder(mContext).create();
            // The custom layout and window settings are applied after show(), and the transparent
            // window background leaves only the inflated layout visible.
            dialog.show();
            dialog.setContentView(dialog_view);
            dialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mDeleDialogCallback.onDeleDialogSelect(DONE);
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mDeleDialogCallback.onDeleDialogSelect(CANCEL);
            }
        });
    }

    /**
     * Receives DONE or CANCEL only after the dialog has been dismissed.
     */
    public interface DeleDialogCallback {
        void onDeleDialogSelect(int which);
    }
}
