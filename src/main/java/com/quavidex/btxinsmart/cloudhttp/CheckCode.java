package com.quavidex.btxinsmart.cloudhttp;

import android.content.Context;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the app's server to send a check code to a phone. type "1" is for registering a new
 * account, "2" for resetting the password of an existing one. Answers 40002 or 40003 (Bundle
 * "result" with the server's msg when it answered).
 */
public class CheckCode {

    public static final String TYPE_REGISTER = "1";
    public static final String TYPE_RESET = "2";
    public static final int MSG_CODE_SUCC = 40002;
    public static final int MSG_CODE_FAIL = 40003;

    private final Handler mHandler;

    public CheckCode(Context context, Handler handler) {
        mHandler = handler;
    }

    public void getCodeReq(String mobile, String type) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("mobile", mobile);
        body.put("type", type);
        CloudRequest.post("/account/checkcode", body,
                CloudRequest.accountAnswer(mHandler, MSG_CODE_SUCC, MSG_CODE_FAIL));
    }
}
