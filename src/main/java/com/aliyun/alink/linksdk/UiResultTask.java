package com.aliyun.alink.linksdk;

import com.aliyun.alink.sdk.net.anet.api.AError;

/**
 * Delivers a long-link result to the connection's listener on the UI thread. Kind 1 is success
 * with the connection's response; kind 2 is a failed send (4201 with the message); kind 3 is a bad
 * network (4101).
 */
class UiResultTask implements Runnable {

    final WsfConnect connect;
    final byte kind;
    final String message;

    UiResultTask(WsfConnect connect, byte kind, String message) {
        this.connect = connect;
        this.kind = kind;
        this.message = message;
    }

    @Override
    public void run() {
        if (kind == 1) {
            connect.listener.onSuccess(connect.request, connect.response);
        } else if (kind == 3) {
            AError error = new AError();
            error.setCode(4101);
            connect.listener.onFailed(connect.request, error);
        } else {
            AError error = new AError();
            error.setCode(4201);
            error.setMsg(message);
            connect.listener.onFailed(connect.request, error);
        }
    }
}
