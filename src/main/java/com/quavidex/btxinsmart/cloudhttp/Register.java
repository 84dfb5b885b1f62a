package com.quavidex.btxinsmart.cloudhttp;

import android.content.Context;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a new account on the app's server with the phone, the check code sent to it (type
 * "1") and the MD5 of the password. Answers 40004 or 40005 (Bundle "result" with the server's msg
 * when it answered).
 */
public class Register {

    public static final int MSG_REGISTER_SUCC = 40004;
    public static final int MSG_REGISTER_FAIL = 40005;

    private final Handler mHandler;

    public Register(Context context, Handler handler) {
        mHandler = handler;
    }

    public void register(String mobile, String checkCode, String md5Password) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("mobile", mobile);
        body.put("code", checkCode);
        body.put("password", md5Password);
        CloudRequest.post("/account/register", body,
                CloudRequest.accountAnswer(mHandler, MSG_REGISTER_SUCC, MSG_REGISTER_FAIL));
    }
}
