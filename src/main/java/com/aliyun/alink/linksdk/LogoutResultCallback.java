package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;

/**
 * The adaptor's answer to AlinkLoginBusiness.logout: on success the login listeners are told the
 * user signed out; the caller's callback (may be null) is told either way.
 */
public class LogoutResultCallback extends LoginResultCallback {

    public LogoutResultCallback(AlinkLoginBusiness business, IAlinkLoginCallback callback) {
        super(business, callback, false);
    }
}
