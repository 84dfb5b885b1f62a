// Stand-in for an Alink SDK-internal type: refreshes the account (its session, through the login
// adaptor) and keeps the IoT token the Alink cloud hands to a signed-in user (the token calls on
// the long link and the MTOP channel binds carry).
package com.aliyun.alink.linksdk;

import android.content.Context;

import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.cloud.AlinkCloud;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A refresh runs on the SDK worker thread: it asks the login adaptor to refresh the account's
 * session (AlinkLoginBusiness.refreshSession, with needLogin as its type; the adaptor answers
 * later, by a login), then takes the session of the signed-in user from AlinkLoginBusiness and gets
 * a new token from the cloud. The refresh a login asks for (refreshAccount(callback)) takes only
 * the token: that login has just given the session. The registered callbacks and the callback of
 * every refresh asked for while it ran are then told the new token, or the failure (no login
 * adaptor, no signed-in user, or no token given). A refresh asked for while one runs joins it.
 */
public class AccountManager {

    private static final String TAG = "ALK_AccountManager";

    public static final int ERROR_NOT_LOGGED_IN = 4001;

    /**
     * Told of each new token, or of a refresh that failed.
     */
    public interface TokenCallback {

        void onTokenChanged(String token);

        void onTokenFailed(int code, String msg);
    }

    private static final List<TokenCallback> registered = new CopyOnWriteArrayList<TokenCallback>();
    private static final List<TokenCallback> waiting = new ArrayList<TokenCallback>();
    private static volatile String token;
    private static boolean refreshing;

    private AccountManager() {
    }

    public static void registerTokenCallback(TokenCallback callback, boolean register) {
        if (callback == null) {
            return;
        }
        if (register) {
            if (!registered.contains(callback)) {
                registered.add(callback);
            }
        } else {
            registered.remove(callback);
        }
    }

    public static String getToken() {
        return token;
    }

    public static synchronized boolean isRefreshing() {
        return refreshing;
    }

    public static void refreshAccount(TokenCallback callback) {
        request(null, 0, false, callback);
    }

    public static void refreshAccount(Object context, int needLogin, TokenCallback callback) {
        request(context, needLogin, true, callback);
    }

    private static void request(final Object context, final int needLogin, final boolean session, TokenCallback callback) {
        synchronized (AccountManager.class) {
            if (callback != null) {
                waiting.add(callback);
            }
            if (refreshing) {
                return;
            }
            refreshing = true;
        }
        ALog.d(TAG, "refreshAccount needLogin=" + needLogin);
        ThreadTools.submitTask(new Runnable() {
            @Override
            public void run() {
                refresh(context, needLogin, session);
            }
        }, false);
    }

    private static void refresh(Object context, int needLogin, boolean session) {
        String newToken = null;
        String error;
        AlinkLoginBusiness login = AlinkLoginBusiness.getInstance();
        if (session && login.getLoginAdaptor() != null) {
            login.refreshSession(context instanceof Context ? (Context) context : null, needLogin, null);
        }
        if (login.getLoginAdaptor() == null) {
            error = "the login adaptor is not set (AlinkSDK.init has not run)";
        } else if (!login.isLogin()) {
            error = "no user is signed in";
        } else {
            newToken = AlinkCloud.getInstance().issueToken(login.getSessionID(), login.getUserID());
            error = newToken == null ? "the cloud gave no token for this session" : null;
        }

        List<TokenCallback> told;
        synchronized (AccountManager.class) {
            if (newToken != null) {
                token = newToken;
            }
            refreshing = false;
            told = new ArrayList<TokenCallback>(registered);
            told.addAll(waiting);
            waiting.clear();
        }
        if (newToken == null) {
            ALog.w(TAG, "token refresh failed: " + error);
        }
        for (TokenCallback callback : told) {
            if (newToken != null) {
                callback.onTokenChanged(newToken);
            } else {
                callback.onTokenFailed(ERROR_NOT_LOGGED_IN, error);
            }
        }
    }
}
