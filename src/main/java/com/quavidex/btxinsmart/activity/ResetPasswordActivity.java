/*
 * Runs a three-step password reset. First, the user enters a phone number, requests a code and
 * submits it for checking. Next, the user enters and confirms a new password, which is sent
 * hashed. Last, a final panel is shown. The step field decides what the Next button does. The
 * Handler mHandler both drives the once-a-second resend countdown and receives the result messages
 * from CheckCode and Password, which hide and show the panels and move step forward. The Password
 * object that verify creates is reused by resetPwd, so the password step relies on verification
 * having run first.
 */
package com.quavidex.btxinsmart.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.cloudhttp.CheckCode;
import com.quavidex.btxinsmart.cloudhttp.Password;
import com.quavidex.btxinsmart.utils.MD5Utils;
import com.quavidex.btxinsmart.utils.ToastUI;

import org.json.JSONException;

public class ResetPasswordActivity extends BaseActivity {

    /**
     * Message code for one tick of the resend countdown, handled in the same switch as the request
     * results.
     */
    private static final int MSG_TIMER = 10001;
    /**
     * Values of step: FIRST is code entry, SECOND is new password, THIRD is the done panel.
     */
    private static final int FIRST = 0;
    private static final int SECOND = 1;
    private static final int THIRD = 2;
    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.lay_left)
    FrameLayout layLeft;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.edt_phone)
    EditText edtPhone;
    @Bind(R.id.edt_check_code)
    EditText edtCheckCode;
    @Bind(R.id.tv_get_code)
    TextView tvGetCode;
    @Bind(R.id.tv_next)
    TextView tvNext;
    @Bind(R.id.tv_tip)
    TextView tvTip;
    @Bind(R.id.lay_first)
    LinearLayout layFirst;
    @Bind(R.id.edt_pwd)
    EditText edtPwd;
    @Bind(R.id.edt_pwd_check)
    EditText edtPwdCheck;
    @Bind(R.id.lay_second)
    LinearLayout laySecond;
    @Bind(R.id.lay_third)
    LinearLayout layThird;
    /**
     * Seconds left in the countdown; each tick shows the value and then subtracts one, and it goes
     * back to 100 when the countdown ends or verification succeeds.
     */
    private int count = 100;
    /**
     * Taken from the phone field when a code is requested, so editing the field later does not
     * change the number that is verified.
     */
    private String mobile;
    /**
     * True while a countdown runs; tapping the code button is ignored until it turns false.
     */
    private boolean counting = false;

    private int step = FIRST;
    /**
     * Set only in verify and reused by resetPwd.
     */
    private Password password;

    @Override
    protected int getContentView() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected boolean showSlidingMenu() {
        return false;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initUi, which writes to the bound tvTitle and imgLeft.
        ButterKnife.bind(this);

        initUi();
    }

    private void initUi() {
        tvTitle.setText(R.string.reset_password);
        imgLeft.setImageResource(R.drawable.icon_back);
    }

    /**添加获取验证码的网络请求*/
    private void getCheckCode(final String mobile) {
        // The request's result comes back as a message to mHandler, not as a return value.
        CheckCode checkCode = new CheckCode(ResetPasswordActivity.this,mHandler);
        try {
            checkCode.getCodeReq(mobile, CheckCode.TYPE_RESET);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**添加验证验证码的网络请求*/
    private void verify(final String mobile, final String checkCode){
        password = new Password(ResetPasswordActivity.this,mHandler);
        try {
            password.verifyPwd(mobile, checkCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**添加重置密码的网络请求*/
    private void resetPwd(final String mobile, final String pwd){
        // Only the value from MD5Utils.encode is passed on, never the typed password.
        String pwdEnCode = MD5Utils.encode(pwd);
        try {
            password.resetPwd(mobile, pwdEnCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.tv_next, R.id.lay_left, R.id.tv_get_code})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_next: // 下一步 和 提交
                switch (step){
                    case FIRST:
                        // If no code was requested, mobile is still null, and TextUtils.isEmpty
                        // treats null as empty, so nothing is sent.
                        String checkCode = edtCheckCode.getText().toString();
                        if(!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(checkCode))
                            verify(mobile, checkCode);
                        break;
                    case SECOND:
                        String pwdCheck = edtPwdCheck.getText().toString();
                        String pwd = edtPwd.getText().toString();
                        // The tip is shown when the two entries differ and hidden when they match;
                        // a blank entry changes neither the tip nor the request.
                        if(!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwdCheck)){
                            if (pwd.equals(pwdCheck)) {
                                tvTip.setVisibility(View.GONE);
                            } else {
                                tvTip.setVisibility(View.VISIBLE);
                            }
                            // The reset is sent only when both entries are non-empty and equal,
                            // for example "abc" and "abc", but not "abc" and "abd".
                            if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwdCheck) && pwd.equals(pwdCheck)) {
                                resetPwd(mobile, pwd);
                            }
                        }
                        break;
                    case THIRD:
                        finish();
                        break;
                }
                break;
            case R.id.lay_left:
                finish();
                break;
            case R.id.tv_get_code:
                if (!counting) {
                    // 获取验证码
                    mobile = edtPhone.getText().toString();
                    if (!TextUtils.isEmpty(mobile)) {
                        // The first tick is sent at once, so the label shows 100 right away
                        // instead of after a second.
                        mHandler.sendEmptyMessage(MSG_TIMER);
                        counting = true;
                        getCheckCode(mobile);
                    }
                }
                break;
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TIMER:
                    // Example: the tick showing 100 leaves count at 99 and schedules the next one.
                    // The tick showing 1 leaves count at 0, so the label goes back to its request
                    // text and counting is cleared, after about 100 seconds.
                    String template = getResources().getString(R.string.register_resent);
                    String message = String.format(template, count);
                    tvGetCode.setText(message);
                    count--;
                    if (count > 0) {
                        mHandler.sendEmptyMessageDelayed(MSG_TIMER, 1000);
                    } else {
                        tvGetCode.setText(R.string.register_get_check_code);
                        count = 100;
                        counting = false;
                    }
                    break;
                case Password.MSG_VERIFY_SUCC:// <!-- 验证码验证成功 -->
                    layFirst.setVisibility(View.GONE);
                    // Stops the pending tick so the countdown no longer updates the hidden code
                    // button.
                    mHandler.removeMessages(MSG_TIMER);
                    count = 100;
                    laySecond.setVisibility(View.VISIBLE);
                    step = SECOND;
                    tvNext.setText(R.string.register_submit);
                    break;
                // A failed code request or code check only shows a toast; step and the panels stay
                // as they are.
                case CheckCode.MSG_CODE_FAIL:// <!-- 验证码未验证或验证失败 -->
                    ToastUI.showShort(R.string.register_check_code_fail);
                    break;
                case Password.MSG_VERIFY_FAIL:// <!-- 验证码错误 -->
                    ToastUI.showShort(R.string.reset_password_check_code_fail);
                    break;
                // The final panel is shown, and Next now leads to the THIRD case, which closes the
                // screen.
                case Password.MSG_RESET_SUCC:// <!-- 重置密码成功 -->
                    laySecond.setVisibility(View.GONE);
                    layThird.setVisibility(View.VISIBLE);
                    step = THIRD;
                    tvNext.setText(R.string.reset_password_login);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick so the handler does not update views after the activity
        // is destroyed.
        mHandler.removeMessages(MSG_TIMER);
    }
}
