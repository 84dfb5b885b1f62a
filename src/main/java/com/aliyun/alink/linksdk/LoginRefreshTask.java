package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.helper.ChannelBindHelper;
import com.aliyun.alink.linksdk.tools.ALog;

/**
 * Runs after the token refresh that a login starts: with the new token, binds this phone on the
 * long link and binds every registered channel.
 */
public class LoginRefreshTask implements AccountManager.TokenCallback {

    final ChannelBindHelper helper;

    public LoginRefreshTask(ChannelBindHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onTokenChanged(String token) {
        ChannelBindHelper.triggerPersistentBind(helper);
        ChannelBindHelper.triggerChannelBind(helper, true);
    }

    @Override
    public void onTokenFailed(int code, String msg) {
        ALog.e(ChannelBindHelper.getTag(), "token refresh after login failed: " + code + " " + msg);
    }
}
