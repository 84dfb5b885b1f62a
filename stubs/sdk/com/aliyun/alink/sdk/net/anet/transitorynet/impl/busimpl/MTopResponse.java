// Stand-in for the Alink SDK MTOP answer (a fastjson bean parsed from the gateway's body).
package com.aliyun.alink.sdk.net.anet.transitorynet.impl.busimpl;

import com.alibaba.fastjson.annotation.JSONField;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * An MTOP answer: the Alink business body, the request's context, the raw gateway answer, and the
 * API name and version it belongs to.
 */
public class MTopResponse {

    public MTopResponseData data;

    @JSONField(serialize = false, deserialize = false)
    public Object reqContext;

    @JSONField(serialize = false, deserialize = false)
    public MtopResponse originalMtopResponse;

    private String api;
    private String v;

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    @Override
    public String toString() {
        return "MTopResponse{api=" + api + ", v=" + v + ", data=" + data + "}";
    }
}
