// Stand-in for the Alink SDK "anet" response base class.
package com.aliyun.alink.sdk.net.anet.api;

/**
 * A network answer; data holds the raw answer (a JSON String on the long link).
 */
public class AResponse {

    public Object data;

    @Override
    public String toString() {
        return "AResponse{data=" + data + "}";
    }
}
