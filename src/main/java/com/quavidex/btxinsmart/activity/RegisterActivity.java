/*
 * Registers an account in two steps: tapping tv_get_code asks the server for a check code for the
 * typed number and starts a once-a-second countdown on that button, and tapping tv_next checks the
 * four fields and sends the number, code and password. One Handler serves both the countdown ticks
 * and the replies posted by CheckCode and Register, so count and counting are shared by
 * getCheckCode, the handler and stopTimer. A failed code request or the end of the countdown
 * resets the button, and a successful registration closes the screen.
 */
package com.quavidex.btxinsmart.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.bean.ServerRequestResult;
import com.quavidex.btxinsmart.cloudhttp.CheckCode;
import com.quavidex.btxinsmart.cloudhttp.Register;
import com.quavidex.btxinsmart.utils.MD5Utils;
import com.quavidex.btxinsmart.utils.ToastUI;

import org.json.JSONException;

/**
 * Registers a new account on the app's server: phone number, a check code sent to it, the
 * password twice. On success it returns to the login screen.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private static final int MSG_TIMER = 10001;
    /**
     * The countdown runs from this value down to 1, one tick per second.
     */
    private static final int COUNT_START = 100;

    private TextView tvGetCode;
    private TextView tvTip;
    private EditText edtPhone;
    private EditText edtCheckCode;
    private EditText edtPwd;
    private EditText edtPwdCheck;

    private int count = COUNT_START;
    /**
     * While true, further code requests are ignored; only stopTimer sets it back to false.
     */
    private boolean counting = false;

    @Override
    protected int getContentView() {
        return R.layout.activity_register;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }

    @Override
    protected boolean showSlidingMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.register);
        ((ImageView) findViewById(R.id.img_left)).setImageResource(R.drawable.icon_back);
        tvGetCode = (TextView) findViewById(R.id.tv_get_code);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        edtPhone = (EditText) findViewById(R.id.edt_phone);
        edtCheckCode = (EditText) findViewById(R.id.edt_check_code);
        edtPwd = (EditText) findViewById(R.id.edt_pwd);
        edtPwdCheck = (EditText) findViewById(R.id.edt_pwd_check);
        findViewById(R.id.lay_left).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_left:
                finish();
                break;
            case R.id.tv_get_code:
                getCheckCode();
                break;
            case R.id.tv_next:
                register();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    private void getCheckCode() {
        String mobile = edtPhone.getText().toString();
        // The number is only checked for being empty here, not for its format.
        if (counting || TextUtils.isEmpty(mobile)) {
            return;
        }
        counting = true;
        // The first tick fires at once, before the request is built; if building it throws
        // JSONException the timer is stopped so the user can ask again.
        mHandler.sendEmptyMessage(MSG_TIMER);
        try {
            new CheckCode(this, mHandler).getCodeReq(mobile, CheckCode.TYPE_REGISTER);
        } catch (JSONException e) {
            e.printStackTrace();
            stopTimer();
            ToastUI.showShort(R.string.network_error);
        }
    }

    private void register() {
        String mobile = edtPhone.getText().toString();
        String code = edtCheckCode.getText().toString();
        String pwd = edtPwd.getText().toString();
        String pwdCheck = edtPwdCheck.getText().toString();
        // All four fields must be filled before the passwords are compared; either failure shows
        // its message in tvTip, and the tip is hidden once both checks pass.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)
                || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwdCheck)) {
            showTip(R.string.register_empty);
            return;
        }
        if (!pwd.equals(pwdCheck)) {
            showTip(R.string.register_tip_password_check_fail);
            return;
        }
        tvTip.setVisibility(View.GONE);
        try {
            // The server receives MD5Utils.encode(pwd), not the typed password.
            new Register(this, mHandler).register(mobile, code, MD5Utils.encode(pwd));
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUI.showShort(R.string.network_error);
        }
    }

    private void showTip(int textId) {
        tvTip.setText(textId);
        tvTip.setVisibility(View.VISIBLE);
    }

    /**
     * Removing the pending MSG_TIMER stops a scheduled tick from carrying on after a failure, and
     * resetting count and counting lets the next getCheckCode call through.
     */
    private void stopTimer() {
        mHandler.removeMessages(MSG_TIMER);
        count = COUNT_START;
        counting = false;
        tvGetCode.setText(R.string.register_get_check_code);
    }

    /** Shows the server's message, or the network error when the server gave none. */
    private void showFailure(Message msg) {
        // Replies carry a ServerRequestResult under the key "result" in the message's data; when
        // it is missing or its message is empty, the generic network error is shown.
        ServerRequestResult result = (ServerRequestResult) msg.getData().getSerializable("result");
        if (result != null && !TextUtils.isEmpty(result.getMsg())) {
            Toast.makeText(this, result.getMsg(), Toast.LENGTH_LONG).show();
        } else {
            ToastUI.showShort(R.string.network_error);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while the screen is closing are dropped so no views are
            // updated.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_TIMER:
                    // The text shows count before it is decremented, so it reads 100, 99 … 1; the
                    // tick that shows 1 leaves count at 0 and calls stopTimer, about 99 seconds
                    // after the first tick.
                    tvGetCode.setText(String.format(getString(R.string.register_resent), count));
                    count--;
                    if (count > 0) {
                        sendEmptyMessageDelayed(MSG_TIMER, 1000);
                    } else {
                        stopTimer();
                    }
                    break;
                case CheckCode.MSG_CODE_SUCC:
                    ToastUI.showShort(R.string.register_code_sent);
                    break;
                // A failed code request ends the countdown at once so the user can ask again.
                case CheckCode.MSG_CODE_FAIL:
                    stopTimer();
                    showFailure(msg);
                    break;
                case Register.MSG_REGISTER_SUCC:
                    ToastUI.showShort(R.string.register_succ);
                    finish();
                    break;
                case Register.MSG_REGISTER_FAIL:
                    showFailure(msg);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed so the countdown does not keep posting to the Handler after
        // the screen is gone.
        mHandler.removeMessages(MSG_TIMER);
    }
}
