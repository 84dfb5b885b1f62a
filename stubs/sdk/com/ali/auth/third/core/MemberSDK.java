// Stand-in for the member (Taobao account) login SDK's entry point.
package com.ali.auth.third.core;

import com.ali.auth.third.login.LocalLoginService;
import com.ali.auth.third.login.LoginService;

/**
 * Hands out the SDK's services; the only one is the LoginService (one for the process).
 */
public class MemberSDK {

    private static final LoginService LOGIN_SERVICE = new LocalLoginService();

    private MemberSDK() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == LoginService.class) {
            return (T) LOGIN_SERVICE;
        }
        return null;
    }
}
