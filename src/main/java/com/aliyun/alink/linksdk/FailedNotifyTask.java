/*
 * Runnable that reports an AError to a WsfConnect's listener through onFailed, passing that
 * connection's request. WsfConnect posts it to the UI thread when the listener needs it.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.sdk.net.anet.api.AError;

class FailedNotifyTask implements Runnable {

    final WsfConnect connect;
    final AError error;

    FailedNotifyTask(WsfConnect connect, AError error) {
        this.connect = connect;
        this.error = error;
    }

    @Override
    public void run() {
        connect.listener.onFailed(connect.request, error);
    }

}
