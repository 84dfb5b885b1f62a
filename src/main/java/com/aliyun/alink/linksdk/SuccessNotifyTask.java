/*
 * Runnable that delivers a TransitoryResponse built by DefaultMtopResponseHandler.onSuccess to the
 * handler's ResponseCallback. onSuccess submits it through ThreadTools with UI safety requested.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

class SuccessNotifyTask implements Runnable {

    final MtopRequestSender.DefaultMtopResponseHandler handler;
    final TransitoryResponse response;

    SuccessNotifyTask(MtopRequestSender.DefaultMtopResponseHandler handler, TransitoryResponse response) {
        this.handler = handler;
        this.response = response;
    }

    @Override
    public void run() {
        handler.callback.onResponse(response);
    }
}
