/*
 * Receives the answer to one channel request, logs it under ChannelBindHelper's tag, and sends
 * StatsReporter a flat map of id, type, numeric code and optional message under one event name.
 * Success and failure end in the same report.
 */
package com.aliyun.alink.linksdk;

import com.aliyun.alink.business.helper.ChannelBindHelper;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.AResponse;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs and reports the result of one MTOP channel bind or unbind (channel id and type).
 */
public class BindResultListener implements IOnCallListener {

    final String type;
    final String id;

    public BindResultListener(ChannelBindHelper helper, String type, String id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public void onSuccess(ARequest request, AResponse response) {
        ALog.d(ChannelBindHelper.getTag(), "channel bind succeeded, id=" + id + " type=" + type);
        // A success is reported as code 0 with no message.
        report(0, null);
    }

    @Override
    public void onFailed(ARequest request, AError error) {
        ALog.e(ChannelBindHelper.getTag(), "channel bind failed, id=" + id + " type=" + type + " error=" + error);
        // A null error is still reported, as code -1 with no message, so every failure produces a
        // report.
        report(error != null ? error.getCode() : -1, error != null ? error.getMsg() : null);
    }

    private void report(int code, String msg) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("type", type);
        params.put("code", String.valueOf(code));
        // When there is no message, the msg key is left out rather than stored as null.
        if (msg != null) {
            params.put("msg", msg);
        }
        StatsReporter.report("ChannelBind.result", params);
    }

    @Override
    public boolean needUISafety() {
        return false;
    }
}
