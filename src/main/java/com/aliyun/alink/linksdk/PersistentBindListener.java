/*
 * Logs the outcome of one long-link request under ChannelBindHelper's tag: a debug line with the
 * response data on success, an error line on failure. The what label names which request it was.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.helper.ChannelBindHelper;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;

/**
 * Logs the result of the long-link user.channel.bind of this phone (of the unbind, for
 * UnbindListener).
 */
public class PersistentBindListener implements IOnCallListener {

    /**
     * Starts every log line. The public constructor fixes the bind label; the package-private one
     * lets a subclass pass its own.
     */
    private final String what;

    public PersistentBindListener(ChannelBindHelper helper) {
        this(helper, "persistent bind");
    }

    PersistentBindListener(ChannelBindHelper helper, String what) {
        this.what = what;
    }

    @Override
    public void onSuccess(ARequest request, AResponse response) {
        // A null response logs as null instead of throwing.
        ALog.d(ChannelBindHelper.getTag(), what + " succeeded: " + (response != null ? response.data : null));
    }

    @Override
    public void onFailed(ARequest request, AError error) {
        ALog.e(ChannelBindHelper.getTag(), what + " failed: " + error);
    }

    @Override
    public boolean needUISafety() {
        return false;
    }
}
