// Stand-in for the member login SDK's login service interface.
package com.ali.auth.third.login;

import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.callback.RefreshCookieCallback;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.callback.LogoutCallback;

public interface LoginService {

    void auth(LoginCallback callback);

    void logout(LogoutCallback callback);

    void refreshCookie(RefreshCookieCallback callback);

    Session getSession();
}
