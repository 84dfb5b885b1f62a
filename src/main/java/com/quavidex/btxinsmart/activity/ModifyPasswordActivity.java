/*
 * Lets the signed-in user change their password: it checks three inputs, sends MD5 hashes of the
 * old and new password through Password, and handles the result messages posted back to mHandler.
 * A loading dialog goes up before the request and comes down on failure, on success, or on a close
 * message that fires after TIME_DELAY. On a success with ret 0, the stored login info is rewritten
 * with the new hash and the screen closes.
 */
package com.quavidex.btxinsmart.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.aliyun.CustomLoginBusiness;
import com.quavidex.btxinsmart.bean.ServerRequestResult;
import com.quavidex.btxinsmart.cloudhttp.Password;
import com.quavidex.btxinsmart.utils.MD5Utils;
import com.quavidex.btxinsmart.utils.SharePreferecnceUtils;
import com.quavidex.btxinsmart.utils.ToastUI;

import org.json.JSONException;

/**
 * 修改密码
 */

public class ModifyPasswordActivity extends BaseActivity {

    /**
     * Milliseconds before the loading dialog is closed anyway when no reply has come.
     */
    private static final int TIME_DELAY = 10000;
    /**
     * A message code, not a delay; it shares its value with TIME_DELAY, and the handler's switch
     * needs it to differ from Password's message codes.
     */
    private static final int MSG_CLOSE_DIALOG = 10000;
    private static final String TAG = ModifyPasswordActivity.class.getSimpleName();

    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.edt_old_pwd)
    EditText edtOldPwd;
    @Bind(R.id.edt_pwd)
    EditText edtPwd;
    @Bind(R.id.edt_pwd_check)
    EditText edtPwdCheck;
    @Bind(R.id.tv_next)
    TextView tvNext;
    @Bind(R.id.tv_tip)
    TextView tvTip;

    private Context mContext;
    private ServerRequestResult mLoginResult;
    private ProgressDialog mProgressDialog;
    /**
     * Kept as a field because the success handler hashes it again to store the new login info.
     */
    private String checkPwd;

    @Override
    protected int getContentView() {
        return R.layout.activity_modify_password;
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
        mContext = this;
        // Must run before initUi, since the bound fields are null until bind fills them.
        ButterKnife.bind(this);

        initUi();
    }

    private void initUi() {
        imgLeft.setImageResource(R.drawable.icon_back);
        tvTitle.setText(R.string.modify_password);
    }

    @OnClick({R.id.tv_next, R.id.lay_left})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.tv_next:
                modifyPwd();
                break;

            case R.id.lay_left:
                finish();
                break;
        }
    }

    /**
     * Password gets mHandler, so its result comes back as a message handled there instead of as a
     * return value.
     */
    private void modifyPwd() {
        Password password = new Password(mContext, mHandler);

        String oldPwd = edtOldPwd.getText().toString();
        log("modifyPwd");
        // An empty old password shows the tip and sends nothing.
        if (TextUtils.isEmpty(oldPwd)) {
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(R.string.modify_password_check_tip);
            return;
        } else {
            tvTip.setVisibility(View.GONE);
        }
        String newPwd = edtPwd.getText().toString();
        checkPwd = edtPwdCheck.getText().toString();
        // If the new or confirm field is empty, the method returns silently with no tip shown.
        if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(checkPwd)) {
            return;
        }
        if (!newPwd.equals(checkPwd)) {
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(R.string.register_tip_password_check_fail);
        } else {
            tvTip.setVisibility(View.GONE);
            try {


                // Shown before the request, which also arms the timed close message.
                showDialog();
                // 请求修改密码
                String userID =CustomLoginBusiness.getInstance().getUserID();
                // Here checkPwd equals newPwd, so the hash sent is that of the new password.
                password.changePwd(userID, MD5Utils.encode(oldPwd),MD5Utils.encode(checkPwd));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs every request result and the timed close; the mContext check skips all work once the
     * field has been cleared.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mContext == null) {
                return;
            }
            Bundle bundle = msg.getData();
            ServerRequestResult mLoginFail;
            switch (msg.what) {
                case MSG_CLOSE_DIALOG:
                    dismissDialog();
                    break;
                case Password.MSG_CHANGE_FAIL:
                    log("MSG_REQ_PWD_MODIFY_FAIL");
                    // The server's own message is shown when a result object came with the
                    // failure; otherwise a generic network error is shown.
                    mLoginFail = (ServerRequestResult) bundle.getSerializable("result");
                    if (null != mLoginFail) {
                        String error = mLoginFail.getMsg();
                        Toast.makeText(ModifyPasswordActivity.this, error, Toast.LENGTH_LONG).show();
                    } else {
                        ToastUI.showShort(R.string.network_error);
                    }
                    dismissDialog();
                    break;
                case Password.MSG_CHANGE_SUCC:
                    log("MSG_REQ_PWD_MODIFY_SUCC");
                    dismissDialog();
                    mLoginResult = (ServerRequestResult) bundle.getSerializable("result");
                    // Only ret 0 counts as success; for any other value the dialog is closed and
                    // nothing else happens.
                    if (mLoginResult.getRet() == 0) {
                        ToastUI.showShort(R.string.modify_password_succ);
                        // Login info is stored as "id:hash"; the id part is kept and the hash
                        // replaced, so "42:abc" becomes "42:" plus the MD5 of the new password.
                        String userId = SharePreferecnceUtils.getLoginInfo().split(":")[0];
                        if(userId.equals("0")){
                            userId = "0";
                        }
                        SharePreferecnceUtils.setLoginInfo(userId + ":" + MD5Utils.encode(checkPwd));
                        SharePreferecnceUtils.setLoginType("cchipbt");
                        finish();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The delayed close message is never cancelled on success, but dismissDialog's null check
     * makes that late message harmless.
     */
    private void showDialog() {
        mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.loading_login), true);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
    }

    /**
     * Clearing the field after dismiss makes repeat calls, such as the timeout arriving after a
     * reply, do nothing.
     */
    private void dismissDialog() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void log(String msg) {
        // Logs at error level with a fixed prefix so these lines can be filtered.
        Log.e(TAG, "rao" + msg);
    }
}
