/*
 * Runnable that hands a successful MTopResponse to the MtopFinishWrapper's handler through
 * onSuccess. The wrapper submits it via ThreadTools according to needUISafety.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.sdk.net.anet.transitorynet.impl.busimpl.MTopResponse;

class SuccessTask implements Runnable {

    final MtopFinishWrapper wrapper;
    final MTopResponse response;


    SuccessTask(MtopFinishWrapper wrapper, MTopResponse response) {
        this.wrapper = wrapper;
        this.response = response;
    }

    @Override
    public void run() {
        wrapper.listener.onSuccess(response);
    }
}
