/*
 * Runnable that passes a failure TransitoryResponse to the ResponseCallback held by a
 * DefaultMtopResponseHandler. The handler's onFailure builds the response and submits this task
 * through ThreadTools.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

class FailureNotifyTask implements Runnable {

    final MtopRequestSender.DefaultMtopResponseHandler handler;
    final TransitoryResponse response;

    FailureNotifyTask(MtopRequestSender.DefaultMtopResponseHandler handler, TransitoryResponse response) {
        this.handler = handler;
        this.response = response;
    }

    @Override
    public void run() {
        handler.callback.onResponse(response);
    }
}
