// Stand-in for the Alink SDK's long-link call payload.
package com.aliyun.alink.business.alink;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * One call on the long link: a method name and its parameters.
 */
public class ALinkRequest {

    private final String method;
    private Map<String, Object> params = new HashMap<String, Object>();

    public ALinkRequest(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    @SuppressWarnings("unchecked")
    public void setParams(HashMap params) {
        this.params = params != null ? new HashMap<String, Object>(params) : new HashMap<String, Object>();
    }

    public void addRequestParam(String key, String value) {
        params.put(key, value);
    }

    /** The call as JSON text, with the token hidden (this is what the logs show). */
    @Override
    public String toString() {
        Map<String, Object> shown = new HashMap<String, Object>(params);
        if (shown.containsKey("token")) {
            shown.put("token", "***");
        }
        Map<String, Object> whole = new HashMap<String, Object>();
        whole.put("method", method);
        whole.put("params", shown);
        return JSON.toJSONString(whole);
    }
}
