// Stand-in for the Alink SDK "anet" result listener.
package com.aliyun.alink.sdk.net.anet.api;

/**
 * Result of a network call. needUISafety asks for delivery on the main thread.
 */
public interface IOnCallListener {

    void onSuccess(ARequest request, AResponse response);

    void onFailed(ARequest request, AError error);

    boolean needUISafety();
}
