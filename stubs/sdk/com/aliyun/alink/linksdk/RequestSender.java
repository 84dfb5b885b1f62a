// Stand-in for an Alink SDK-internal type: a transport the TransitoryDispatcher sends through.
package com.aliyun.alink.linksdk;

public interface RequestSender {

    void send(Api api, MtopRequestData request, ResponseCallback callback);
}
