package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.helper.AlinkSenderHelper;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;

/**
 * Wraps the caller's listener for a request sent with a token. When the cloud says the token is
 * invalid (4001) and the request has a retry left, the request waits in the helper's queue while
 * the token is refreshed, and is sent again with the new one. At most one such refresh starts
 * every two minutes (the helper's refresh threshold); otherwise, and for every other result, the
 * caller's listener is told.
 */
public class RetryingListener implements IOnCallListener {

    static final int TOKEN_INVALID = 4001;

    final AlinkSenderHelper helper;
    final AlinkSenderHelper.PendingRequest pending;

    public RetryingListener(AlinkSenderHelper helper, AlinkSenderHelper.PendingRequest pending) {
        this.helper = helper;
        this.pending = pending;
    }

    @Override
    public void onSuccess(ARequest request, AResponse response) {
        if (pending.listener != null) {
            pending.listener.onSuccess(request, response);
        }
    }

    @Override
    public void onFailed(ARequest request, AError error) {
        long now = System.currentTimeMillis();
        if (error != null && error.getCode() == TOKEN_INVALID && pending.retryCount > 0
                && (AccountManager.isRefreshing() || now - helper.refreshTokenTime > helper.refreshTimeThreshold)) {
            pending.retryCount--;
            ALog.i(AlinkSenderHelper.TAG, "token invalid, refreshing it and sending again");
            helper.addTask(pending);
            if (!AccountManager.isRefreshing()) {
                helper.refreshTokenTime = now;
                AccountManager.refreshAccount(pending.request.context, pending.request.needLogin ? 1 : 0, null);
            }
            return;
        }
        if (pending.listener != null) {
            pending.listener.onFailed(request, error);
        }
    }

    @Override
    public boolean needUISafety() {
        return pending.listener != null && pending.listener.needUISafety();
    }
}
