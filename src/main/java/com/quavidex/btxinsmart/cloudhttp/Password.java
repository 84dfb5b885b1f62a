package com.quavidex.btxinsmart.cloudhttp;

import android.content.Context;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Password jobs on the app's server; passwords go as MD5.
 * <ul>
 * <li>changePwd: 40006 / 40007, for a logged-in user who knows the old password;</li>
 * <li>verifyPwd: 40008 / 40009, checks the code sent for a reset (CheckCode type "2");</li>
 * <li>resetPwd: 40010 / 40011, sets a new password for a phone whose code was verified.</li>
 * </ul>
 * Each answer carries Bundle "result" with the server's msg when the server answered.
 */
public class Password {

    public static final int MSG_CHANGE_SUCC = 40006;
    public static final int MSG_CHANGE_FAIL = 40007;
    public static final int MSG_VERIFY_SUCC = 40008;
    public static final int MSG_VERIFY_FAIL = 40009;
    public static final int MSG_RESET_SUCC = 40010;
    public static final int MSG_RESET_FAIL = 40011;

    private final Handler mHandler;

    public Password(Context context, Handler handler) {
        mHandler = handler;
    }

    public void changePwd(String userId, String md5OldPassword, String md5NewPassword) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("userId", userId);
        body.put("oldPassword", md5OldPassword);
        body.put("newPassword", md5NewPassword);
        CloudRequest.post("/account/password/change", body,
                CloudRequest.accountAnswer(mHandler, MSG_CHANGE_SUCC, MSG_CHANGE_FAIL));
    }

    public void verifyPwd(String mobile, String checkCode) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("mobile", mobile);
        body.put("code", checkCode);
        CloudRequest.post("/account/password/verify", body,
                CloudRequest.accountAnswer(mHandler, MSG_VERIFY_SUCC, MSG_VERIFY_FAIL));
    }

    public void resetPwd(String mobile, String md5Password) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("mobile", mobile);
        body.put("password", md5Password);
        CloudRequest.post("/account/password/reset", body,
                CloudRequest.accountAnswer(mHandler, MSG_RESET_SUCC, MSG_RESET_FAIL));
    }
}
