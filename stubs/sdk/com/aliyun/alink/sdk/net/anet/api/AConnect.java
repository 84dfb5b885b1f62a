// Stand-in for the Alink SDK "anet" connection handle.
package com.aliyun.alink.sdk.net.anet.api;

/**
 * One request in flight on a network: the request, the caller's listener, the answer once it
 * came, and the state of the exchange.
 */
public class AConnect {

    public enum Status {
        sending,
        completed
    }

    public ARequest request;
    public IOnCallListener listener;
    public AResponse response;
    public Status status = Status.sending;

    public AConnect(ARequest request, IOnCallListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public ARequest getRequest() {
        return request;
    }

    public IOnCallListener getListener() {
        return listener;
    }
}
