/*
 * Posts the token and user id as JSON to /account/logout. Through accountAnswer, ret 0 posts
 * success and any other ret posts failure, both with the parsed result, while an unreachable
 * server posts failure with an empty Bundle.
 */
package com.quavidex.btxinsmart.cloudhttp;

import android.content.Context;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ends the session on the app's server. Answers 40012 (Bundle "result") or 40013.
 */
public class Logout {

    public static final int MSG_LOGOUT_SUCC = 40012;
    public static final int MSG_LOGOUT_FAIL = 40013;

    private final Handler mHandler;

    public Logout(Context context, Handler handler) {
        mHandler = handler;
    }

    public void serverLogout(String token, String userId) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("token", token);
        body.put("userId", userId);
        CloudRequest.post("/account/logout", body,
                CloudRequest.accountAnswer(mHandler, MSG_LOGOUT_SUCC, MSG_LOGOUT_FAIL));
    }
}
