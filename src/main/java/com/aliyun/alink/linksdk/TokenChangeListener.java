/*
 * Drains AlinkSenderHelper's shared map of waiting requests once a token refresh ends. On a new
 * token, each request goes back through doSend. On failure, each listener gets an AError carrying
 * the refresh's code and message. Both paths first take a snapshot and empty the map, then act
 * outside the lock.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.helper.AlinkSenderHelper;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.AError;

import java.util.ArrayList;
import java.util.List;

/**
 * Flushes AlinkSenderHelper's queue when the IoT token changes: every waiting request is sent
 * with the new token. When a refresh fails, every waiting request is failed with the refresh's
 * code and message.
 */
public class TokenChangeListener implements AccountManager.TokenCallback {

    final AlinkSenderHelper helper;

    public TokenChangeListener(AlinkSenderHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onTokenChanged(String token) {
        List<AlinkSenderHelper.PendingRequest> pending = takeAll();
        ALog.d(AlinkSenderHelper.TAG, "token changed, sending " + pending.size() + " waiting request(s)");
        for (AlinkSenderHelper.PendingRequest request : pending) {
            // The map is already empty here, so a request that doSend queues again waits for the
            // next refresh.
            helper.doSend(request);
        }
    }

    @Override
    public void onTokenFailed(int code, String msg) {
        List<AlinkSenderHelper.PendingRequest> pending = takeAll();
        ALog.w(AlinkSenderHelper.TAG, "token refresh failed (" + code + " " + msg + "), failing "
                + pending.size() + " waiting request(s)");
        for (AlinkSenderHelper.PendingRequest request : pending) {
            // A waiting request with no listener is dropped without notice.
            if (request.listener != null) {
                AError error = new AError();
                error.setCode(code);
                error.setMsg(msg);
                request.listener.onFailed(request.request, error);
            }
        }
    }

    private List<AlinkSenderHelper.PendingRequest> takeAll() {
        List<AlinkSenderHelper.PendingRequest> pending;
        // Copying and clearing under one lock on the map keeps an entry added between the two
        // steps from being cleared unsent, provided writers lock the same map.
        synchronized (helper.tasks) {
            pending = new ArrayList<AlinkSenderHelper.PendingRequest>(helper.tasks.values());
            helper.tasks.clear();
        }
        return pending;
    }
}
