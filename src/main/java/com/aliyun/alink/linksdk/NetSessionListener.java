package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.helper.ChannelBindHelper;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.INetSessionStateListener;

/**
 * When the long link comes online, binds this phone on it again (ChannelBindHelper sends only
 * while a user is signed in).
 */
public class NetSessionListener implements INetSessionStateListener {

    final ChannelBindHelper helper;

    public NetSessionListener(ChannelBindHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onNetSessionStateChanged(boolean online) {
        if (online) {
            ChannelBindHelper.triggerPersistentBind(helper);
        }
    }
}
