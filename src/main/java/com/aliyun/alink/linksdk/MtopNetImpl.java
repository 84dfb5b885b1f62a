/*
 * Implements INet for transitory requests. asyncSend converts a TransitoryRequest into
 * MtopRequestData, stamps it with the current session ID, user ID and a fresh request ID, and
 * dispatches it on TransitoryDispatcher's default channel. The reply comes back through
 * TransitoryCallback, which forwards it to the caller's IOnCallListener as onSuccess or onFailed
 * depending on the error code. init applies the built-in "MTOP" tag, which turns
 * TransitoryDispatcher mode 1 on, and setEnv selects the Mtop environment.
 */
package com.aliyun.alink.linksdk;

import android.content.Context;

import com.aliyun.alink.business.alink.ALinkEnv;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.sdk.net.anet.api.AConnect;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.INet;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

import java.util.concurrent.atomic.AtomicLong;

import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.global.SDKConfig;
import mtopsdk.mtop.intf.MtopSetting;

public class MtopNetImpl implements INet {

    private static MtopNetImpl instance;

    private static String tag = "MTOP";

    /**
     * Shared by all instances, it supplies the four-digit suffix of each request ID.
     */
    private static AtomicLong requestCounter = new AtomicLong(); // 本地请求计数器

    public void init(Context context) {
        applyTag(tag);
    }

    @Override
    public AConnect asyncSend(ARequest req, IOnCallListener listener) {
        // A null request or listener, or a non-transitory request, fails fast with an unchecked
        // exception before anything is dispatched.
        if (req == null || listener == null) {
            throw new RuntimeException("parameter is null");
        }

        if (!(req instanceof TransitoryRequest)) {
            throw new RuntimeException("request Must be TransitoryRequest");
        }

        // Returned immediately, before any response, because the reply is delivered via
        // TransitoryCallback.
        AConnect ret = new TransitoryConnect(req, listener);

        TransitoryRequest request = (TransitoryRequest) req;
        MtopRequestData data = MtopRequestData.from(request);
        data.setSessionId(AlinkLoginBusiness.getInstance().getSessionID());
        data.setUserId(AlinkLoginBusiness.getInstance().getUserID());
        data.setRequestId(nextRequestId());

        TransitoryCallback callback = new TransitoryCallback(request, listener);
        TransitoryDispatcher.getInstance().dispatch(TransitoryDispatcher.defaultChannel(), data, callback);

        return ret;
    }

    @Override
    public void retry(AConnect connect) {
        // Re-sends with the same request and listener, so the retry gets a new request ID and a
        // new connect object rather than reusing the passed one.
        asyncSend(connect.getRequest(), connect.getListener());
    }

    // 分配请求ID
    // 组成规则：<时间戳-毫秒><0000~9999>
    private synchronized String nextRequestId() {
        // synchronized keeps the read, the range check and the reset together, so two callers
        // cannot both see 10000. The counter starts at 0, so the first suffix is "0000". When it
        // reaches 10000, that call uses 1 and stores 2, giving "0001" and then "0002". The suffix
        // follows the millisecond time: time T with counter 42 gives T then "0042".
        long current = requestCounter.getAndIncrement();
        if (current >= 10000) { // 保持递增的同时，将序号控制在4位数以内
            current = 1;
            requestCounter.set(2);
        }
        String requestId = String.format("%04d", current);
        return System.currentTimeMillis() + requestId;
    }

    public void setEnv(ALinkEnv alinkEnv) {
        // Daily maps to TEST, Preview to PREPARE, and any other value, null included, to ONLINE.
        EnvModeEnum envModeEnum = EnvModeEnum.ONLINE;
        if (alinkEnv == ALinkEnv.Daily) {
            envModeEnum = EnvModeEnum.TEST;
        } else if (alinkEnv == ALinkEnv.Preview) {
            envModeEnum = EnvModeEnum.PREPARE;
        }

        MtopSetting.setAppKeyIndex(0, 2);
        //设置环境
        SDKConfig.getInstance().setGlobalEnvMode(envModeEnum);
    }

    public void applyTag(String apiTag) {
        // Only the exact "MTOP" tag turns dispatcher mode 1 on. Any other tag, or null, turns it
        // off.
        if (apiTag != null && apiTag.equals(tag)) {
            TransitoryDispatcher.setMode(1);
        } else {
            TransitoryDispatcher.resetMode(1);
        }

    }

    public static MtopNetImpl getInstance() {
        if (instance == null) {
            instance = new MtopNetImpl();
        }
        return instance;
    }

    /**
     * Adapts a ResponseCallback reply to the IOnCallListener given to asyncSend, and keeps the
     * original request to pass to both callbacks.
     */
    class TransitoryCallback implements ResponseCallback {
        IOnCallListener listener;
        TransitoryRequest request;

        private TransitoryCallback(TransitoryRequest request, IOnCallListener listener) {
            this.listener = listener;
            this.request = request;
        }

        @Override
        public void onResponse(TransitoryResponse data) {
            if (listener != null) {
                // The request's invoked context is copied onto the response before either callback
                // sees it.
                data.setInvokedContext(request.getInvokedContext());
                // Error code 0 means success. The response must carry an AError, and every
                // TransitoryResponse built in MtopRequestSender sets one.
                if (data.getError().getCode() == 0) {
                    listener.onSuccess(request, data);
                } else {
                    listener.onFailed(request, data.getError());
                }
            }
        }


    }
}
