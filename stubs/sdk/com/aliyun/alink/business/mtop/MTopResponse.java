// Stand-in for the Alink SDK's MTOP business answer (a fastjson bean).
package com.aliyun.alink.business.mtop;

import com.aliyun.alink.sdk.net.anet.transitorynet.impl.busimpl.MTopResponseData;

/**
 * data.code is "1000" on success; data.data is the parsed business value (a fastjson JSONObject
 * or JSONArray); data.description tells a failure.
 */
public class MTopResponse {

    public MTopResponseData data;

    public MTopResponseData getData() {
        return data;
    }

    public void setData(MTopResponseData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "MTopResponse{data=" + data + "}";
    }
}
