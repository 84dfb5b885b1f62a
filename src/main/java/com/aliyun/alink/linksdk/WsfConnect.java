/*
 * Tracks one persistent request over WSF and turns its callbacks into IOnCallListener results.
 * handleSuccess parses the returned JSON and treats only result code 1000 as success; code 3083
 * maps to error 4001 and anything else to 4103. handleFailed resends once through WSFNet. On the
 * second failure it reports 4101 for a BadNetworkException, or 4201 with the error message
 * otherwise. Both paths deliver on the UI thread when the listener asks for UI safety, and
 * retryCount is shared state that every success callback resets.
 */
package com.aliyun.alink.linksdk;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.wsf.client.android.task.ICallBack;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.alink.sdk.net.anet.api.AConnect;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.PersistentRequest;
import com.aliyun.alink.sdk.net.anet.persistentnet.BadNetworkException;
import com.aliyun.alink.sdk.net.anet.wsf.WSFNet;

public class WsfConnect extends AConnect implements ICallBack {

    public WsfConnect(PersistentRequest request, IOnCallListener listener) {
        super(request, listener);
    }

    /**
     * Counts consecutive failures. onResult resets it, so a later failure gets a fresh retry.
     */
    private byte retryCount = 0;

    @Override
    public void handleSuccess(Object userData, Object result) {
        // The cast relies on getResultClass declaring String results.
        onResult(userData, (String) result);
    }

    void setStatus(Status status) {
        this.status = status;
    }

    public void onResult(Object userData, String result) {
        PersistentRequest mRequest = (PersistentRequest) request;
        ALog.d("WSFConnect", "handleSuccess(): request: " + ((mRequest != null) ? mRequest.data : "null"));
        ALog.d("WSFConnect", "handleSuccess(): result: " + result);

        // Marked completed before parsing, so the status is final even when the payload is
        // rejected.
        retryCount = 0;
        setStatus(Status.completed);

        boolean checkData = false;
        int code = 0;
        // A missing "result" object or a code other than 1000 leaves checkData false. When
        // "result" is absent, code stays 0 and later maps to 4103.
        JSONObject obj = JSONObject.parseObject(result);
        if (obj != null) {
            JSONObject resultObj = obj.getJSONObject("result");
            if (resultObj != null) {
                code = resultObj.getIntValue("code");
                if (code == 1000) {
                    checkData = true;

                    // An existing response object is reused, and only its data is replaced with
                    // the raw result string.
                    if (response == null) {
                        response = new AResponse();
                    }

                    response.data = result;

                    if (listener != null) {
                        if (listener.needUISafety()) {
                            // On the UI path, UiResultTask carries code 1 and no message.
                            // Otherwise the listener is called on the current callback thread.
                            ThreadTools.runOnUiThread(new UiResultTask(this, (byte) 1, null));
                        } else {
                            listener.onSuccess(mRequest, response);
                        }
                    }
                }
            }
        } else {
            ALog.e("WSFConnect", "handleSuccess receive invalid data");
        }

        // 请求成功，但收到错误数据
        if (!checkData && listener != null) {
            AError error = new AError();
            if (code == 3083) {
                ALog.w("WSFConnect", "handleSuccess, but token is invalid!");
                error.setCode(4001);
            } else {
                ALog.e("WSFConnect", "handleSuccess, but receive error data, code=" + code);
                error.setCode(4103);
            }

            if (listener.needUISafety()) {
                ThreadTools.runOnUiThread(new FailedNotifyTask(this, error));
            } else {
                listener.onFailed(mRequest, error);
            }
        }
    }

    @Override
    public void handleFailed(Object userData, Throwable error) {
        // The first failure raises retryCount to 1 and resends this same connect. The second
        // raises it to 2 and reports, so a request is tried twice before the listener is told.
        // With a null listener, the final failure is only logged.
        PersistentRequest mRequest = (PersistentRequest) request;
        ALog.e("WSFConnect", "handleFailed(): request: " + ((mRequest != null) ? mRequest.data : "null"));
        ALog.e("WSFConnect", "handleFailed(): error: " + ((error != null) ? error.getMessage() : "unknown"));

        // 最多尝试2次
        if (2 > ++retryCount) {
            // retry
            WSFNet.getInstance().resend(this, true);
        } else if (listener != null) {
            // notify error
            setStatus(Status.completed);

            // Code 3 marks a BadNetworkException and 2 any other error. The direct path below maps
            // them to 4101, and to 4201 with the message.
            int code = 2;
            if (error instanceof BadNetworkException) {
                code = 3;
            }
            // A null Throwable gets a fixed fallback message.
            String message = (error != null) ? error.getMessage() : "WSFNet connect failed: unknown error";

            if (listener.needUISafety()) {
                ThreadTools.runOnUiThread(new UiResultTask(this, (byte) code, message));
            } else {

                if (code == 3) {
                    AError aError = new AError();
                    aError.setCode(4101);
                    listener.onFailed(mRequest, aError);
                } else {
                    AError aError = new AError();
                    aError.setCode(4201);
                    aError.setMsg(message);
                    listener.onFailed(mRequest, aError);
                }
            }
        }
    }

    @Override
    public Class<String> getResultClass() {
        // A String result type, which matches the cast in handleSuccess.
        return String.class;
    }
}
