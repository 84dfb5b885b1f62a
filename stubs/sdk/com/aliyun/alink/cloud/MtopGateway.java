// Stand-in for the MTOP gateway server (an in-process plain stand-in: it only hands each call to
// the Alink cloud stand-in and wraps the answer as the gateway would).
package com.aliyun.alink.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * Turns an MTOP call into an Alink cloud call and its answer into an MtopResponse. The session is
 * trusted as given: a non-empty sid and user id name the user. Gateway failures (unknown API, a
 * call that needs a user but has no session, unreadable parameters) come back as a failed
 * gateway result; business answers come back as a successful one whose body is
 * {"api","v","ret","data":{"code","msg","description","data"}}.
 */
public final class MtopGateway {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private MtopGateway() {
    }

    public static MtopResponse call(MtopRequest request, String sid, String userId) {
        String api = request.getApiName();
        String v = request.getVersion();

        JSONObject params;
        try {
            String data = request.getData();
            params = (data == null || data.isEmpty()) ? new JSONObject() : JSON.parseObject(data);
            if (params == null) {
                params = new JSONObject();
            }
        } catch (JSONException e) {
            return failure(api, v, "FAIL_SYS_PARAM_FORMAT_ERROR", "parameters are not JSON");
        }

        String user = (sid != null && !sid.isEmpty() && userId != null && !userId.isEmpty()) ? userId : null;
        AlinkCloud.Reply reply = AlinkCloud.getInstance().handleMtop(api, params, user);
        if (reply == null) {
            return failure(api, v, MtopResponse.RET_API_NOT_FOUND, "API not found: " + api);
        }
        if (reply.needsSession) {
            return failure(api, v, MtopResponse.RET_SESSION_EXPIRED, "session expired, sign in again");
        }

        JSONObject body = new JSONObject();
        body.put("code", reply.code);
        body.put("msg", reply.msg);
        body.put("description", reply.description);
        body.put("data", reply.data);
        JSONObject whole = envelope(api, v, MtopResponse.RET_SUCCESS + "::call succeeded");
        whole.put("data", body);

        MtopResponse response = new MtopResponse(api, v, MtopResponse.RET_SUCCESS, "call succeeded");
        response.setBytedata(whole.toJSONString().getBytes(UTF8));
        return response;
    }

    private static MtopResponse failure(String api, String v, String retCode, String retMsg) {
        JSONObject whole = envelope(api, v, retCode + "::" + retMsg);
        whole.put("data", new JSONObject());
        MtopResponse response = new MtopResponse(api, v, retCode, retMsg);
        response.setBytedata(whole.toJSONString().getBytes(UTF8));
        return response;
    }

    private static JSONObject envelope(String api, String v, String ret) {
        JSONObject whole = new JSONObject();
        whole.put("api", api);
        whole.put("v", v);
        JSONArray rets = new JSONArray();
        rets.add(ret);
        whole.put("ret", rets);
        return whole;
    }
}
