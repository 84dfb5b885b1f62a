/*
 * Logs the user in, either against the app's own server with a mobile number and MD5-hashed
 * password or through a Taobao login, then opens MainActivity. On start it repeats the last login
 * saved in shared preferences. Server login goes through Login, which reports back through
 * mHandler with MSG_LOGIN_SUCC or MSG_LOGIN_FAIL. serverLogin also queues a delayed MSG_NET_ERROR
 * that fires unless a result removes it first, and showDialog queues MSG_CLOSE_DIALOG to drop the
 * progress dialog after ten seconds. On success, the result content is passed to
 * CustomLoginBusiness and AlinkLoginBusiness, and the credentials and login type are saved for the
 * next start.
 */
package com.quavidex.btxinsmart.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.model.Session;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.pal.business.ALinkManager;
import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.aliyun.CustomLoginBusiness;
import com.quavidex.btxinsmart.bean.ServerRequestResult;
import com.quavidex.btxinsmart.cloudhttp.Login;
import com.quavidex.btxinsmart.listener.DismissListener;
import com.quavidex.btxinsmart.utils.MD5Utils;
import com.quavidex.btxinsmart.utils.SharePreferecnceUtils;
import com.quavidex.btxinsmart.utils.ToastUI;
import com.quavidex.btxinsmart.widget.ToastDialog;

import org.json.JSONException;

public class LoginActivity extends BaseActivity implements DismissListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.edt_user)
    EditText edtUser;
    @Bind(R.id.edt_pwd)
    EditText edtPwd;
    @Bind(R.id.iv_pwd_switch)
    ImageView ivSwitch;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private Login mServerLogin;
    /**
     * Text of the user field, and the first part of the saved "mobile:password" login info.
     */
    private String mMobile;
    /** The password's MD5 digest, as the server takes it and as it is saved for the next start. */
    private String mPassword;
    private ServerRequestResult mLoginResult = new ServerRequestResult();
    /**
     * Handled in the same switch as Login.MSG_LOGIN_SUCC and MSG_LOGIN_FAIL, so all these message
     * ids must differ.
     */
    private static final int MSG_NET_ERROR = 10101;

    private static final int MSG_CLOSE_DIALOG = 10000;
    /**
     * 10000 ms, so the progress dialog closes itself after ten seconds even when no result
     * arrives.
     */
    private static final int TIME_DELAY = 10000;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {


            // mContext is null only after onDestroy, so a message that Login still delivers to
            // this handler then is ignored.
            if(mContext==null){
                return;
            }

            Bundle bundle = msg.getData();
            switch (msg.what) {

                case MSG_CLOSE_DIALOG:
                    dismissDialog();
                    break;
                case Login.MSG_LOGIN_SUCC:     //登录成功
                    logShow("MSG_REQ_LOGIN_SUCC");
                    // Cancels the 11 s timeout from serverLogin, so no network-error toast follows
                    // a real result.
                    removeMessages(MSG_NET_ERROR);
                    // Leaves after one second; the session and preference saves below run first,
                    // in this same call.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            startActivity(new Intent(mContext, MainActivity.class));
                            finish();
                        }
                    }, 1000);
                    // The "result" key must match the one Login puts into the message bundle.
                    ServerRequestResult mLoginSucc = (ServerRequestResult) bundle.getSerializable("result");
                    CustomLoginBusiness.getInstance().setLoginTyoe("login.quavidex");
                    CustomLoginBusiness.getInstance().SetContent(mLoginSucc.getContent());  //保存登陆的结果.
                    AlinkLoginBusiness.getInstance().login(getApplicationContext(), null);

                    // Stored as "mobile:md5", which onCreate splits on ':'. For example, "123:abc"
                    // gives mobile "123" and the stored digest "abc".
                    SharePreferecnceUtils.setLoginInfo(mMobile + ":" + mPassword);
                    SharePreferecnceUtils.setLoginType("cchipbt");
                    break;
                case Login.MSG_LOGIN_FAIL:     //登录失败
                    logShow("MSG_REQ_LOGIN_FAIL");
                    removeMessages(MSG_NET_ERROR);
                    ServerRequestResult mLoginFail = (ServerRequestResult) bundle.getSerializable("result");
                    // With no result object there is no server message to show, so the generic
                    // network-error text is used.
                    if (mLoginFail != null) {
                        String error = mLoginFail.getMsg();
                        Toast.makeText(LoginActivity.this, error, Toast.LENGTH_LONG).show();
                    } else {
                        ToastUI.showShort(R.string.network_error);
                    }
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                        }
                    }, 1000);
                    break;
                case MSG_NET_ERROR:
                    ToastUI.showShort(R.string.network_error);
                    dismissDialog();
                    break;

            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        tvTitle.setText(R.string.login);
        // "cchipbt" repeats a server login and "taobao" repeats the Taobao login; any other type
        // leaves the form for manual entry.
        String type = SharePreferecnceUtils.getLoginType();
        if (type.equals("cchipbt")) {
            String[] str = SharePreferecnceUtils.getLoginInfo().split(":");
            logShow("str: " + str[0]);
            // A first part of "0" means no mobile is saved, so auto-login is skipped.
            if (!str[0].equals("0")) {
                mMobile = str[0];
                edtUser.setText("" + mMobile);
                // The saved value is already the digest, so, unlike the tv_done path, it is not
                // hashed again.
                mPassword = str[1];
                serverLogin();
            }
        } else if (type.equals("taobao")) {
            taobaoLogin();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }

    @Override
    protected boolean showSlidingMenu() {
        return false;
    }

    @OnClick({R.id.tv_done, R.id.iv_taobao, R.id.iv_weibo, R.id.iv_wechat, R.id.tv_forget, R.id.tv_regist, R.id.iv_pwd_switch})
    public void onViewClicked(View view) {
        // The 0.6 alpha is applied only in the branches that show a ToastDialog; onDismissListener
        // sets it back to 1.0.
        WindowManager.LayoutParams lps = getWindow().getAttributes();
        lps.alpha = 0.6f;
        switch (view.getId()) {
            case R.id.iv_pwd_switch:
                if (ivSwitch.isSelected()) {
                    ivSwitch.setSelected(false);
                    edtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ivSwitch.setSelected(true);
                    edtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the password after the transformation change,
                // so typing continues at the end.
                CharSequence text = edtPwd.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
                break;
            case R.id.tv_done:
                mMobile = edtUser.getText().toString();
                mPassword = edtPwd.getText().toString();
                if (TextUtils.isEmpty(mMobile) || TextUtils.isEmpty(mPassword)) {
                    getWindow().setAttributes(lps);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    new ToastDialog(mContext, R.string.login_empty).setListener(this);
                } else {
                    // Hashed before sending, so the server gets, and preferences store, the same
                    // form that onCreate later replays.
                    mPassword = MD5Utils.encode(mPassword);
                    serverLogin();
                }
                break;
            case R.id.tv_forget:
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;
            case R.id.tv_regist:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.iv_taobao:
                taobaoLogin();
                break;
            case R.id.iv_weibo:
                new ToastDialog(LoginActivity.this, R.string.toast_no_function).setListener(this);
                getWindow().setAttributes(lps);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                break;
            case R.id.iv_wechat:
                new ToastDialog(LoginActivity.this, R.string.toast_no_function).setListener(this);
                getWindow().setAttributes(lps);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                break;
        }
    }

    private void taobaoLogin() {
        showDialog();
        // On success, it acts only if a session came back and the activity is not destroyed, then
        // records "taobao" for auto-login and opens MainActivity. On failure, it only drops the
        // dialog.
        CustomLoginBusiness.getInstance().doLogin(new LoginCallback() {
            @Override
            public void onSuccess(Session session) {
                logShow("onSuccess");
                if (session != null && mContext != null) {
                    SharePreferecnceUtils.setLoginType("taobao");
                    CustomLoginBusiness.getInstance().setLoginTyoe("login.taobao");
                    startActivity(new Intent(mContext, MainActivity.class));
                    dismissDialog();
                    finish();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                logShow("onFailure");
                dismissDialog();
            }
        });
    }

    /**
     * Creates the Login client once and reuses it, because its results come back through mHandler.
     */
    private void serverLogin() {
        if (mServerLogin == null) {
            mServerLogin = new Login(mContext, mHandler);
        }
        showDialog();
        // 1100 * 10 = 11000 ms, one second after MSG_CLOSE_DIALOG at 10000 ms, so the dialog is
        // already closed when the error toast appears.
        mHandler.sendEmptyMessageDelayed(MSG_NET_ERROR, 1100 * 10);
        logShow("mMobile:" + mMobile);
        try {
            mServerLogin.serverLogin(mMobile, mPassword);
        } catch (JSONException e) {
            // On a JSONException no request goes out, so the pending MSG_NET_ERROR later reports
            // it as a network error.
            e.printStackTrace();
        }
    }

    private void logShow(String msg) {
        Log.e(TAG, msg);
    }

    private void showDialog() {
        mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.loading_login), true);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);   //10秒取消对话框.
    }

    /**
     * The null check lets the timeout and the result both call this without dismissing twice.
     */
    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending timeout, the dialog-close message and the delayed runnables, so none
        // run against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mContext = null;
        if (CSmartApplication.getInstance().getmBinder() != null) {
            CSmartApplication.getInstance().getmBinder().stop();
        }
        ALinkManager.getInstance().destroyMusic();
        finish();
    }

    @Override
    public void onDismissListener() {
        WindowManager.LayoutParams lps = getWindow().getAttributes();
        lps.alpha = 1.0f;
        getWindow().setAttributes(lps);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
