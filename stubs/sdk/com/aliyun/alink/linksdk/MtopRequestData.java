// Stand-in for an Alink SDK-internal type: a short request as the MTOP transport takes it.
package com.aliyun.alink.linksdk;

import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;

import java.util.HashMap;

/**
 * The API name, the transport options (the request's opts: "ver", "post", "session", "token"...)
 * as params, the API's parameters (the request's params) as data, and the session, user and
 * request id added by the net.
 */
public class MtopRequestData {

    private String apiName;
    private HashMap<String, String> params = new HashMap<String, String>();
    private HashMap<String, Object> data = new HashMap<String, Object>();
    private String sessionId;
    private String userId;
    private String requestId;

    public static MtopRequestData from(TransitoryRequest request) {
        MtopRequestData requestData = new MtopRequestData();
        requestData.apiName = request.getMethod();
        requestData.params = new HashMap<String, String>(request.getOpts());
        requestData.data = new HashMap<String, Object>(request.getParams());
        return requestData;
    }

    public String getApiName() {
        return apiName;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public HashMap<String, Object> getData() {
        return data;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @Override
    public String toString() {
        return "MtopRequestData{api=" + apiName + ", requestId=" + requestId + ", params=" + params + ", data=" + data + "}";
    }
}
