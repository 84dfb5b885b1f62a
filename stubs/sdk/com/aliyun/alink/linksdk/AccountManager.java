// Stand-in for an Alink SDK-internal type: keeper of the IoT token the Alink cloud hands to a
// signed-in user (the token calls on the long link and the MTOP channel binds carry).
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.cloud.AlinkCloud;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A refresh runs on the SDK worker thread: it takes the session of the signed-in user from
 * AlinkLoginBusiness and gets a new token from the cloud. The registered callbacks and the
 * callback of every refresh asked for while it ran are then told the new token, or the failure
 * (no login adaptor, no signed-in user, or no token given). A refresh asked for while one runs
 * joins it. needLogin is kept for the request: the SDK cannot sign a user in itself.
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
        refreshAccount(null, 0, callback);
    }

    public static void refreshAccount(Object context, int needLogin, TokenCallback callback) {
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
                refresh();
            }
        }, false);
    }

    private static void refresh() {
        String newToken = null;
        String error;
        AlinkLoginBusiness login = AlinkLoginBusiness.getInstance();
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
