/*
 * Builds a titleless message dialog on a transparent window, sets its text from the given string
 * resource and shows it from the constructor, so setListener runs after it is on screen; mListener
 * is read only when the dialog closes.
 */
package com.quavidex.btxinsmart.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.listener.DismissListener;

/**
 * A small message dialog with one button. It shows itself when built; however it closes (the
 * button, back, a tap outside), it tells its DismissListener.
 */
public class ToastDialog extends Dialog {

    private DismissListener mListener;

    public ToastDialog(Context context, int messageId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_toast);
        Window window = getWindow();
        if (window != null) {
            // The transparent background lets only the layout's own shape show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(true);
        ((TextView) findViewById(R.id.tv_dialog_message)).setText(messageId);
        findViewById(R.id.tv_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss ends in the OnDismissListener below, as cancel from back or a tap
                // outside also does, so every way of closing reaches onDismissListener.
                dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onDismissListener();
                }
            }
        });
        show();
    }

    public void setListener(DismissListener listener) {
        mListener = listener;
    }
}
