// Stand-in for the Alink SDK short-request (MTOP) request type.
package com.aliyun.alink.sdk.net.anet.api.transitorynet;

import com.aliyun.alink.sdk.net.anet.api.ARequest;

import java.util.HashMap;

/**
 * A one-shot request: the API name (method), its parameters, and transport options such as
 * "ver", "post", "session" and "token". Neither map is ever null.
 */
public class TransitoryRequest extends ARequest {

    private String method;
    private final HashMap<String, Object> params = new HashMap<String, Object>();
    private final HashMap<String, String> opts = new HashMap<String, String>();
    private Object invokedContext;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public void putOpts(String key, String value) {
        opts.put(key, value);
    }

    public HashMap<String, String> getOpts() {
        return opts;
    }

    public Object getInvokedContext() {
        return invokedContext;
    }

    public void setInvokedContext(Object invokedContext) {
        this.invokedContext = invokedContext;
    }

    @Override
    public String toString() {
        return "TransitoryRequest{method=" + method + ", params=" + params + ", opts=" + opts + "}";
    }
}
