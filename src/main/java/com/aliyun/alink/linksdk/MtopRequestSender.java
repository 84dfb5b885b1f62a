/*
 * Sends an MtopRequestData over Mtop and reports the outcome as a TransitoryResponse. send
 * validates the API name and params, builds an MtopRequest, registers session info when both token
 * and user ID are present, and fires an async GET or POST whose finish event goes to
 * MtopFinishWrapper. The wrapper calls DefaultMtopResponseHandler, which maps the MTopResponse
 * code onto an AError and posts SuccessNotifyTask or FailureNotifyTask to the ResponseCallback
 * through ThreadTools. Validation errors skip the network and are posted through ErrorNotifyTask
 * with code 4201.
 */
package com.aliyun.alink.linksdk;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.aliyun.alink.sdk.net.anet.transitorynet.impl.busimpl.MTopResponse;

import java.util.HashMap;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;

public class MtopRequestSender implements RequestSender {

    /**
     * Handler contract called by MtopFinishWrapper, where needUISafety selects the thread its
     * callbacks are submitted on.
     */
    public interface MtopResponseHandler {

        void onSuccess(MTopResponse response);

        void onFailure(MTopResponse response);

        boolean needUISafety();
    }

    class DefaultMtopResponseHandler implements MtopResponseHandler {

        MtopRequestData request;
        ResponseCallback callback;

        DefaultMtopResponseHandler(MtopRequestData request, ResponseCallback callback) {
            super();

            this.callback = callback;
            this.request = request;
        }

        @Override
        public void onSuccess(MTopResponse response) {
            ALog.d("MtopBus", "MTop request onSuccess: " + response.toString());

            TransitoryResponse transitoryResponse = new TransitoryResponse();
            AError aError = new AError();
            transitoryResponse.setError(aError);

            int aErrorCode;
            String aErrorMsg;

            // Maps the response code to an AError code: "1000" to 0, "103" to 4102, "104" to 4001,
            // and anything else to 4103.
            if (response.data.code.equals("1000")) {
                aErrorCode = 0; // 没有错误
                aErrorMsg = null;
            } else if (response.data.code.equals("103")) {
                aErrorCode = 4102;
                aErrorMsg = "亲，忙不过来了，稍后再试试吧！";
            } else if (response.data.code.equals("104")) {
                aErrorCode = 4001;
                aErrorMsg = "亲，登录信息已失效，请重新登录！";
            } else {
                aErrorCode = 4103; // 未定义错误
                aErrorMsg = "亲，业务执行失败，请分析具体原因！";
            }
            aError.setCode(aErrorCode);
            aError.setMsg(aErrorMsg);

            int code = 0;
            // Only code "1000" gets a response string, which is the data's toString or null. Other
            // codes become the numeric subcode instead, so "104" gives subcode 104 with the
            // response message as subMsg.
            if (response.data.code.equals("1000")) {
                Object body = response.data.data;
                transitoryResponse.setResponseString(body != null ? body.toString() : null);
            } else {
                // A non-numeric code throws NumberFormatException here, before anything is posted.
                code = Integer.parseInt(response.data.code);
            }
            aError.setSubDomain("mtopGateway");
            aError.setSubCode(code);
            aError.setSubMsg(response.data.msg);

            ThreadTools.submitTask(new SuccessNotifyTask(this, transitoryResponse), true);
        }

        @Override
        public void onFailure(MTopResponse response) {
            // data is never null when this is called from MtopFinishWrapper, which fills it on
            // every failure path.
            ALog.e("MtopBus", "MTop request onFailed: " + response.data.toString());

            TransitoryResponse transitoryResponse = new TransitoryResponse();
            AError aError = new AError();

            int code = 0;
            String msg = null;

            // "103" maps to 4102, and "104" or "3083" to 4001. Anything else, including 101 and
            // 102 from MtopFinishWrapper, maps to 4101 with the network-unavailable message. No
            // subcode is set here, unlike onSuccess.
            if (response.data.code.equals("103")) {
                code = 4102;
                msg = "亲，忙不过来了，稍后再试试吧！";
            } else if (response.data.code.equals("104") || response.data.code.equals("3083")) {
                code = 4001;
                msg = "亲，登录信息已失效，请重新登录！";
            } else {
                code = 4101;
                msg = "亲，当前网络不可用，请检查您的网络设置！";
            }

            transitoryResponse.setError(aError);
            aError.setCode(code);
            aError.setMsg(msg);
            aError.setSubDomain("mtopGateway");

            ThreadTools.submitTask(new FailureNotifyTask(this, transitoryResponse), true);
        }

        @Override
        public boolean needUISafety() {
            return true;
        }
    }

    private final MtopRequest toMtopRequest(MtopRequestData request) {
        MtopRequest mtopRequest = new MtopRequest();

        // 设置API名称
        mtopRequest.setApiName(request.getApiName());

        HashMap<String, String> opt = request.getParams();

        // 设置API版本
        String ver = "1.0";
        // The version defaults to "1.0". A "ver" key that is present with a null value yields a
        // null version.
        if (opt != null) {
            if (opt.containsKey("ver")) {
                ver = opt.get("ver");
            }
        }
        mtopRequest.setVersion(ver);

        // 是否需要ECode
        boolean needEcode = true;
        // needEcode defaults to true. A "session" param is read with Boolean.parseBoolean, so only
        // a case-insensitive "true" keeps it on, and "1" or "yes" turn it off.
        if (opt != null) {
            if (opt.containsKey("session")) {
                needEcode = Boolean.parseBoolean(opt.get("session"));
            }
        }
        mtopRequest.setNeedEcode(needEcode);

        return mtopRequest;
    }

    @Override
    public void send(Api api, MtopRequestData request, ResponseCallback callback) {
        // The checks run in order and the first failure wins, so an empty API name is reported
        // even when params are also empty.
        String error = null;
        String method = request.getApiName();
        HashMap<String, String> opts = null;

        // method
        if (method == null || method.length() <= 0) {
            error = String.format(
                    "{ 'code':'4300', 'message':'参数为空', 'extra':{'type':'EMPTY_PARAMETER', 'parameter':'%s'}}",
                    "method");
        }

        // opts
        if (error == null) {
            opts = request.getParams();
            if (opts == null || opts.size() <= 0) {
                error = String.format(
                        "{ 'code':'4300', 'message':'参数为空', 'extra':{'type':'EMPTY_PARAMETER', 'parameter':'%s'}}",
                        "opts");
            }
        }

        if (error == null) {
            MtopRequest mtopRequest = toMtopRequest(request);
            ALog.d("MtopBus", "MTop Request: " + mtopRequest.toString());
            // Wraps request.getData() in a fastjson JSONObject and sends its string form as the
            // body.
            mtopRequest.setData(new JSONObject(request.getData()).toString());
            //log userId
            String token = request.getSessionId();
            String userId = request.getUserId();
            // Session info is registered only when both the token and the user ID are non-empty.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)) {
                Mtop.instance(null).registerSessionInfo(token, userId);
                ALog.d("MtopBus", "MTop token: *** userId:" + userId);
            }

            MtopBuilder builder = Mtop.instance(null).build(mtopRequest, MtopConfig.TTID);

            // Each request gets its own wrapper and handler, so the callback is tied to this
            // request alone.
            MtopFinishWrapper mtopFinishWrapper = new MtopFinishWrapper(
                    new DefaultMtopResponseHandler(request, callback));

            builder.addListener(mtopFinishWrapper);

            MethodEnum reqMethod = MethodEnum.GET;
            // POST is used only when the "post" param is exactly "1". Any other value, or no such
            // param, sends GET.
            if (opts.containsKey("post") && opts.get("post").equals("1")) {
                reqMethod = MethodEnum.POST;
            }
            builder.reqMethod(reqMethod);
            builder.asyncRequest();
        }

        // notify error
        if (error != null && callback != null) {
            TransitoryResponse result = new TransitoryResponse();
            AError aError = new AError();
            aError.setCode(4201); //参数错误
            // The message is the JSON-like error text built above, reported under code 4201.
            aError.setMsg(error);
            aError.setSubDomain("mtopGateway");
            result.setError(aError);
            ThreadTools.submitTask(new ErrorNotifyTask(this, callback, result), true);
        }
    }
}
