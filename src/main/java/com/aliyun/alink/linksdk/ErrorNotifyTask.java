/*
 * Runnable that delivers a prepared error TransitoryResponse to a ResponseCallback when run.
 * MtopRequestSender builds one for rejected parameters and submits it through ThreadTools instead
 * of calling back inline.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

class ErrorNotifyTask implements Runnable {

    final MtopRequestSender sender;
    final ResponseCallback callback;
    final TransitoryResponse response;

    ErrorNotifyTask(MtopRequestSender sender, ResponseCallback callback, TransitoryResponse response) {
        this.sender = sender;
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        callback.onResponse(response);
    }
}
