package com.quavidex.btxinsmart.cloudhttp;

import android.content.Context;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the app's server for a new session token for a logged-in user. Answers 40016 (Bundle
 * "result" with the account and the new token) or 40017. The Context may be null: nothing here
 * uses it.
 */
public class RefreshToken {

    public static final int MSG_REFRESH_SUCC = 40016;
    public static final int MSG_REFRESH_FAIL = 40017;

    private final Handler mHandler;

    public RefreshToken(Context context, Handler handler) {
        mHandler = handler;
    }

    public void serverLogin(String userId) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("userId", userId);
        CloudRequest.post("/account/token/refresh", body,
                CloudRequest.accountAnswer(mHandler, MSG_REFRESH_SUCC, MSG_REFRESH_FAIL));
    }
}
