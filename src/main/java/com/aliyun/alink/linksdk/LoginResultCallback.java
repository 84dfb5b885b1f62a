package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;

/**
 * The adaptor's answer to AlinkLoginBusiness.login: on success the login listeners are told the
 * user is signed in (signed out, for LogoutResultCallback); the caller's callback (may be null) is
 * told either way.
 */
public class LoginResultCallback implements IAlinkLoginCallback {

    final AlinkLoginBusiness business;
    final IAlinkLoginCallback callback;
    private final boolean signedIn;

    public LoginResultCallback(AlinkLoginBusiness business, IAlinkLoginCallback callback) {
        this(business, callback, true);
    }

    LoginResultCallback(AlinkLoginBusiness business, IAlinkLoginCallback callback, boolean signedIn) {
        this.business = business;
        this.callback = callback;
        this.signedIn = signedIn;
    }

    @Override
    public void onSuccess() {
        business.notifyLoginChanged(signedIn);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        if (callback != null) {
            callback.onFailure(code, msg);
        }
    }
}
