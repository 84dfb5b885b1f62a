/*
 * Receives Mtop finish events and turns each one into at most one success or failure notification
 * for a MtopResponseHandler, and exactly one when a handler is set. onFinished first runs
 * checkMtopResult, which rejects gateway-level failures by building an error MTopResponse and
 * notifying failure itself. Otherwise the body is parsed as JSON into an MTopResponse, and
 * checkALinkResult treats only data code "1000" as success and notifies failure for anything else.
 * Notifications run as SuccessTask or FailureTask through ThreadTools, on the thread the handler
 * asks for via needUISafety.
 */
package com.aliyun.alink.linksdk;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.alink.sdk.net.anet.transitorynet.impl.busimpl.MTopResponse;
import com.aliyun.alink.sdk.net.anet.transitorynet.impl.busimpl.MTopResponseData;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopFinishWrapper implements MtopCallback.MtopFinishListener {

    private static String TAG = "MTopFinishListenerWrapper";

    /**
     * When null, both notify methods drop the result, so nothing is reported.
     */
    MtopRequestSender.MtopResponseHandler listener = null;

    public MtopFinishWrapper(MtopRequestSender.MtopResponseHandler listener) {
        this.listener = listener;
    }

    @Override
    public void onFinished(MtopFinishEvent event, Object reqContext) {
        ALog.d(TAG, "onFinished()");
        // A null event produces no callback at all, so the handler hears nothing for this request.
        if (event == null) {
            return;
        } else {
            MtopResponse mtopResponse = event.getMtopResponse();
            // false means checkMtopResult has already sent the failure notification, so returning
            // here avoids a second callback.
            if (checkMtopResult(mtopResponse, reqContext) == false) {
                ALog.d(TAG, "onFinished(): mtop request failed");
                return;
            }

            MTopResponse ret;
            try {
                // Decodes the body with the platform default charset. A null body or malformed
                // JSON lands in the catch and falls back to an empty MTopResponse below.
                String data = new String(mtopResponse.getBytedata());
                ALog.d(TAG, "data: " + data);

                ret = JSON.parseObject(data, MTopResponse.class);
            } catch (Exception e) {
                ALog.e(TAG, "onFinished()", e);
                ret = null;
            }

            if (ret == null) {
                ret = new MTopResponse();
            }
            // Set before checkALinkResult so that failure responses also carry the raw response,
            // API name and version.
            ret.originalMtopResponse = mtopResponse;
            ret.setApi(mtopResponse.getApi());
            ret.setV(mtopResponse.getV());

            if (checkALinkResult(ret, reqContext)) {
                notifySuccess(ret);
            }
        }
    }

    /**
     * Returns true only when the gateway reported API success. In every other case it builds an
     * error MTopResponse, sends it to notifyFailure and returns false. The codes are 101 for no
     * result, 102 for an illegal signature, 103 for a network error and 104 for an invalid
     * session. 41X results and unclassified failures keep the gateway's own retCode.
     * DefaultMtopResponseHandler maps 103 and 104 to its own error codes.
     */
    private boolean checkMtopResult(MtopResponse result, Object reqContext) {
        MTopResponse ret = null;
        if (result != null) {
            ALog.d(TAG, "processMtopAPIResponse(): api: " + result.getApi());
            ALog.d(TAG, "processMtopAPIResponse(): isApiSuccess(): " + result.isApiSuccess());
            ALog.d(TAG, "processMtopAPIResponse(): retCode: " + result.getRetCode());
            ALog.d(TAG, "processMtopAPIResponse(): retMsg: " + result.getRetMsg());
        }

        if (result == null) {
            ret = new MTopResponse();
            ret.reqContext = reqContext;
            ret.data = new MTopResponseData();
            ret.data.data = null;
            ret.data.msg = "未知错误: 无数据返回";
            ret.data.description = "未知错误: 无数据返回";
            ret.data.code = "101";
        } else if (!result.isApiSuccess()) {
            // The checks run in this order, so a response that matches several conditions gets the
            // first matching code.
            if (result.isIllegelSign()) { //非法签名
                ret = new MTopResponse();
                ret.reqContext = reqContext;
                ret.data = new MTopResponseData();
                ret.data.data = null;
                ret.data.msg = result.getRetMsg();
                ret.data.description = result.getRetMsg();
                ret.data.code = "102";
            } else if (result.is41XResult()) {
                ret = new MTopResponse();
                ret.reqContext = reqContext;
                ret.data = new MTopResponseData();
                ret.data.data = null;
                ret.data.msg = result.getRetMsg();
                ret.data.description = result.getRetMsg();
                ret.data.code = result.getRetCode();
            } else if (result.isNetworkError()) {
                ret = new MTopResponse();
                ret.reqContext = reqContext;
                ret.data = new MTopResponseData();
                ret.data.data = null;
                ret.data.msg = "网络连接已经断开";
                ret.data.description = "网络连接已经断开";
                ret.data.code = "103";
            } else if (result.isSessionInvalid()) {
                ALog.d(TAG, "onFinished(): session invalid");
                ret = new MTopResponse();
                ret.reqContext = reqContext;
                ret.data = new MTopResponseData();
                ret.data.data = null;
                ret.data.msg = result.getRetMsg();
                ret.data.description = result.getRetMsg();
                ret.data.code = "104";
            } else {
                ret = new MTopResponse();
                ret.reqContext = reqContext;
                ret.data = new MTopResponseData();
                ret.data.data = null;
                ret.data.msg = result.getRetMsg();
                ret.data.description = result.getRetMsg();
                ret.data.code = result.getRetCode();
            }
        }

        // ret stays null only when result is non-null and isApiSuccess is true.
        if (ret != null) {
            ret.originalMtopResponse = result;
            if (result != null) {
                ret.setApi(result.getApi());
                ret.setV(result.getV());
            }
            notifyFailure(ret);
        }
        ALog.d(TAG, "processMtopAPIResponse(): ret: " + (ret == null));

        return ret == null;
    }

    /**
     * Only data code "1000" counts as success. A missing data object is filled with code 101 and
     * the no-data message, so the failure handler always receives non-null data. Any other code is
     * passed to notifyFailure unchanged.
     */
    private boolean checkALinkResult(MTopResponse ret, Object reqContext) {
        boolean success = false;

        if (ret == null || ret.data == null) {
            if (ret == null) {
                ret = new MTopResponse();
            }

            if (ret.data == null) {
                ret.data = new MTopResponseData();
            }

            ret.data.code = "101";
            ret.data.description = "未知错误: 无数据返回";
            ret.data.msg = "未知错误: 无数据返回";
        } else {
            if ("1000".equals(ret.data.code)) {
                success = true;
            }
        }

        // reqContext is set on both outcomes, so the success response carries it too.
        ret.reqContext = reqContext;
        if (!success) {
            notifyFailure(ret);
        }
        ALog.d(TAG, "processALinkAPIResponse(): ret: " + success);

        return success;
    }

    private void notifySuccess(MTopResponse response) {
        if (listener != null) {
            // The handler's needUISafety chooses the thread ThreadTools uses, and
            // DefaultMtopResponseHandler returns true.
            ThreadTools.submitTask(new SuccessTask(this, response), listener.needUISafety());
        }
    }

    private void notifyFailure(MTopResponse response) {
        if (listener != null) {
            ThreadTools.submitTask(new FailureTask(this, response), listener.needUISafety());
        }
    }
}
