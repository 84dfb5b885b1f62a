// Stand-in for the Alink SDK "anet" network interface.
package com.aliyun.alink.sdk.net.anet.api;

/**
 * A network that sends ARequests: the MTOP (transitory) net or the long link (persistent) net.
 */
public interface INet {

    AConnect asyncSend(ARequest request, IOnCallListener listener);

    void retry(AConnect connect);
}
