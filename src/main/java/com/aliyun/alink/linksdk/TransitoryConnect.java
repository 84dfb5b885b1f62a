package com.aliyun.alink.linksdk;

import com.aliyun.alink.sdk.net.anet.api.AConnect;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;

/**
 * Handle of a request sent on the MTOP net; retry resends its request and listener.
 */
public class TransitoryConnect extends AConnect {

    public TransitoryConnect(ARequest request, IOnCallListener listener) {
        super(request, listener);
    }
}
