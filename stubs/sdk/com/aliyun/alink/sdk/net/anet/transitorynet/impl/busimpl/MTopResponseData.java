// Stand-in for the Alink SDK MTOP business answer body (a fastjson bean).
package com.aliyun.alink.sdk.net.anet.transitorynet.impl.busimpl;

import com.alibaba.fastjson.JSON;

/**
 * The Alink business part of an MTOP answer: code ("1000" = success), msg, description and the
 * parsed business data (a fastjson JSONObject or JSONArray).
 */
public class MTopResponseData {

    public String code;
    public String msg;
    public String description;
    public Object data;

    @Override
    public String toString() {
        return "{\"code\":" + JSON.toJSONString(code) + ",\"msg\":" + JSON.toJSONString(msg)
                + ",\"description\":" + JSON.toJSONString(description)
                + ",\"data\":" + JSON.toJSONString(data) + "}";
    }
}
