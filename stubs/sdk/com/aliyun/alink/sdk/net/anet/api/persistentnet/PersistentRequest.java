// Stand-in for the Alink SDK long-link (WSF) request type.
package com.aliyun.alink.sdk.net.anet.api.persistentnet;

import com.aliyun.alink.sdk.net.anet.api.ARequest;

/**
 * A request on the long link. data is the payload (an ALinkRequest: method and params); force
 * asks to send even while the link is reconnecting.
 */
public class PersistentRequest extends ARequest {

    public Object data;

    public boolean force;

    @Override
    public String toString() {
        return "PersistentRequest{data=" + data + ", force=" + force + "}";
    }
}
