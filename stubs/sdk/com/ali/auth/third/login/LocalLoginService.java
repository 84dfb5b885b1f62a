// Stand-in for the member (Taobao account) login SDK's sign-in service: a plain local sign-in
// with no UI and no server.
package com.ali.auth.third.login;

import android.os.Handler;
import android.os.Looper;

import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.callback.RefreshCookieCallback;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.callback.LogoutCallback;

import java.util.UUID;

/**
 * auth signs in the local member account at once and answers a new Session (fresh open session
 * id and access token), which getSession returns until logout ends it. refreshCookie succeeds
 * (with new session ids) while signed in and fails otherwise. Callbacks come on the main looper,
 * as the SDK's sign-in page would answer.
 */
public class LocalLoginService implements LoginService {

    public static final int ERROR_NOT_SIGNED_IN = 10004;

    /** The local member account. */
    public static final String NICK = "member";
    public static final String OPEN_ID = "member-0001";

    private volatile Session session;

    @Override
    public void auth(final LoginCallback callback) {
        final Session newSession = new Session();
        newSession.nick = NICK;
        newSession.openId = OPEN_ID;
        newSession.openSid = newId();
        newSession.topAccessToken = newId();
        String server = System.getProperty("btxinsmart.server");
        newSession.avatarUrl = server != null ? server + "/media/cover.png" : "";
        session = newSession;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(newSession);
                }
            }
        });
    }

    @Override
    public void logout(final LogoutCallback callback) {
        session = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public void refreshCookie(final RefreshCookieCallback callback) {
        final Session current = session;
        if (current != null) {
            current.openSid = newId();
            current.topAccessToken = newId();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (current != null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(ERROR_NOT_SIGNED_IN, "not signed in");
                }
            }
        });
    }

    @Override
    public Session getSession() {
        return session;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
