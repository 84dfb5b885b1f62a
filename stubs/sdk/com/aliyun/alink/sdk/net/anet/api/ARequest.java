// Stand-in for the Alink SDK "anet" request base class (the SDK jar is not served by any registry here).
package com.aliyun.alink.sdk.net.anet.api;

/**
 * A request for one of the SDK networks. Requests to the Alink cloud need the IoT token by
 * default; needLogin tells a token refresh that the caller expects a signed-in user.
 * Requests are compared by identity (they are used as map keys).
 */
public class ARequest {

    public boolean needToken = true;

    public boolean needLogin = false;

    /** Caller's context (usually an android.content.Context, may be null). */
    public Object context;
}
