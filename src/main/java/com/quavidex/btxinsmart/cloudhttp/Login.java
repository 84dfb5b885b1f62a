package com.quavidex.btxinsmart.cloudhttp;

import android.content.Context;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in on the app's server with the phone number and the MD5 of the password. Answers 40000
 * (Bundle "result": the ServerRequestResult with the account and its token) or 40001 ("result" with
 * the server's msg, or none when the server could not be reached).
 */
public class Login {

    public static final int MSG_LOGIN_SUCC = 40000;
    public static final int MSG_LOGIN_FAIL = 40001;

    private final Handler mHandler;

    public Login(Context context, Handler handler) {
        mHandler = handler;
    }

    public void serverLogin(String mobile, String md5Password) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("mobile", mobile);
        body.put("password", md5Password);
        CloudRequest.post("/account/login", body,
                CloudRequest.accountAnswer(mHandler, MSG_LOGIN_SUCC, MSG_LOGIN_FAIL));
    }
}
