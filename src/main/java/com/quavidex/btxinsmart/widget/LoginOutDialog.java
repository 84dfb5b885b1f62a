/*
 * Builds a titleless log-out confirmation on a transparent window and shows it from its own
 * constructor, so setListener runs only after it is on screen; mListener is read when a button or
 * a cancel fires, so a listener set straight after construction still hears the choice.
 */
package com.quavidex.btxinsmart.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.listener.LoginOutListener;

/**
 * Asks whether to log out. It shows itself when built. OK tells the listener's onLoginOutListener;
 * Cancel, back or a tap outside tell onLoginOutCancelListener.
 */
public class LoginOutDialog extends Dialog {

    private LoginOutListener mListener;

    public LoginOutDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login_out);
        Window window = getWindow();
        if (window != null) {
            // The transparent window background lets only the layout's own shape show, without the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(true);
        findViewById(R.id.tv_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss, unlike cancel, does not run the OnCancelListener, so OK reaches
                // onLoginOutListener alone.
                dismiss();
                if (mListener != null) {
                    mListener.onLoginOutListener();
                }
            }
        });
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel goes through the same OnCancelListener as back and a tap outside, so all
                // three report onLoginOutCancelListener.
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onLoginOutCancelListener();
                }
            }
        });
        show();
    }

    public void setListener(LoginOutListener listener) {
        mListener = listener;
    }
}
