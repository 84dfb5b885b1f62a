// Stand-in for an Alink SDK-internal type: the result of a dispatched short request.
package com.aliyun.alink.linksdk;

import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

public interface ResponseCallback {

    void onResponse(TransitoryResponse response);
}
