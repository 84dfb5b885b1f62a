// Stand-in for the Alink SDK short-request (MTOP) response type.
package com.aliyun.alink.sdk.net.anet.api.transitorynet;

import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.AResponse;

/**
 * Answer of a TransitoryRequest: an error (code 0 = success), the answer's business data as
 * text, and the request's invoked context.
 */
public class TransitoryResponse extends AResponse {

    private AError error;
    private String responseString;
    private Object invokedContext;

    public AError getError() {
        return error;
    }

    public void setError(AError error) {
        this.error = error;
    }

    public String getResponseString() {
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
        this.data = responseString;
    }

    public Object getInvokedContext() {
        return invokedContext;
    }

    public void setInvokedContext(Object invokedContext) {
        this.invokedContext = invokedContext;
    }

    @Override
    public String toString() {
        return "TransitoryResponse{error=" + error + ", response=" + responseString + "}";
    }
}
