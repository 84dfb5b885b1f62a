package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.helper.ChannelBindHelper;

/**
 * Logs the result of the long-link user.channel.unbind of this phone.
 */
public class UnbindListener extends PersistentBindListener {

    public UnbindListener(ChannelBindHelper helper) {
        super(helper, "persistent unbind");
    }
}
