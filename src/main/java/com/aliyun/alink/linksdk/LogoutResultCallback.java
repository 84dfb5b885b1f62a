package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;

/**
 * The adaptor's answer to AlinkLoginBusiness.logout: on success the login listeners are told the
 * user signed out; the caller's callback (may be null) is told either way.
 */
public class LogoutResultCallback implements IAlinkLoginCallback {

    final AlinkLoginBusiness business;
    final IAlinkLoginCallback callback;

    public LogoutResultCallback(AlinkLoginBusiness business, IAlinkLoginCallback callback) {
        this.business = business;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        business.notifyLoginChanged(false);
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
