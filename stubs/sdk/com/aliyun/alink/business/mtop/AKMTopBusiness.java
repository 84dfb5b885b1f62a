// Stand-in for the Alink SDK's MTOP business layer (sends IMTopRequest beans through the MTOP client).
package com.aliyun.alink.business.mtop;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.LinkSDK;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.linksdk.MtopConfig;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.alink.sdk.net.anet.transitorynet.impl.busimpl.MTopResponseData;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

/**
 * Reads the bean's fields (API_NAME, static or not, VERSION, NEED_ECODE, NEED_SESSION, and every
 * other non-null instance field as a parameter), sends the call through the MTOP client with the
 * signed-in session when NEED_SESSION is set, and tells the listener: onSuccess when the
 * business code is "1000", otherwise onFailed (gateway failures come as code "101" no data,
 * "102" illegal sign, "103" network, "104" session invalid, or the gateway's code, with its
 * message as description). The listener is told on the main looper when needUISafety() is true,
 * otherwise on the MTOP client's thread.
 */
public class AKMTopBusiness {

    private static final String TAG = "ALK_AKMTopBusiness";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public interface IListener {

        void onSuccess(IMTopRequest request, MTopResponse response);

        void onFailed(IMTopRequest request, MTopResponse response);

        boolean needUISafety();
    }

    private IListener listener;

    public AKMTopBusiness() {
    }

    public AKMTopBusiness(IListener listener) {
        this.listener = listener;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void request(final IMTopRequest request, Object context) {
        String apiName = null;
        String version = "1.0";
        boolean needEcode = false;
        boolean needSession = false;
        Map<String, Object> params = new LinkedHashMap<String, Object>();

        for (Class<?> c = request.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isSynthetic()) {
                    continue;
                }
                boolean isStatic = Modifier.isStatic(field.getModifiers());
                String name = field.getName();
                Object value;
                try {
                    field.setAccessible(true);
                    value = field.get(isStatic ? null : request);
                } catch (IllegalAccessException e) {
                    continue;
                }
                if ("API_NAME".equals(name)) {
                    if (apiName == null && value != null) {
                        apiName = String.valueOf(value);
                    }
                } else if ("VERSION".equals(name)) {
                    if (value != null) {
                        version = String.valueOf(value);
                    }
                } else if ("NEED_ECODE".equals(name)) {
                    needEcode = Boolean.TRUE.equals(value);
                } else if ("NEED_SESSION".equals(name)) {
                    needSession = Boolean.TRUE.equals(value);
                } else if (!isStatic && value != null && !params.containsKey(name)) {
                    params.put(name, value);
                }
            }
        }

        MtopRequest mtopRequest = new MtopRequest();
        mtopRequest.setApiName(apiName);
        mtopRequest.setVersion(version);
        mtopRequest.setNeedEcode(needEcode);
        mtopRequest.setNeedSession(needSession);
        mtopRequest.setData(JSON.toJSONString(params));
        ALog.d(TAG, "request " + mtopRequest);

        Context ctx = context instanceof Context ? (Context) context : LinkSDK.getContext();
        Mtop mtop = Mtop.instance(ctx);
        if (needSession) {
            AlinkLoginBusiness login = AlinkLoginBusiness.getInstance();
            if (login.getLoginAdaptor() != null) {
                mtop.registerSessionInfo(login.getSessionID(), login.getUserID());
            }
        }

        final IListener target = listener;
        mtop.build(mtopRequest, MtopConfig.TTID)
                .addListener(new MtopCallback.MtopFinishListener() {
                    @Override
                    public void onFinished(MtopFinishEvent event, Object reqContext) {
                        deliver(target, request, toResponse(event != null ? event.getMtopResponse() : null));
                    }
                })
                .reqMethod(MethodEnum.POST)
                .asyncRequest();
    }

    private static MTopResponse toResponse(MtopResponse result) {
        MTopResponse ret = null;
        if (result != null && result.isApiSuccess() && result.getBytedata() != null) {
            try {
                ret = JSON.parseObject(new String(result.getBytedata(), UTF8), MTopResponse.class);
            } catch (RuntimeException e) {
                ALog.e(TAG, "unreadable answer", e);
            }
            if (ret == null) {
                ret = new MTopResponse();
            }
            if (ret.data == null) {
                ret.data = failure("101", "no data in the answer");
            }
            return ret;
        }
        ret = new MTopResponse();
        if (result == null) {
            ret.data = failure("101", "no answer");
        } else if (result.isIllegelSign()) {
            ret.data = failure("102", result.getRetMsg());
        } else if (result.isNetworkError()) {
            ret.data = failure("103", result.getRetMsg());
        } else if (result.isSessionInvalid()) {
            ret.data = failure("104", result.getRetMsg());
        } else {
            ret.data = failure(result.getRetCode(), result.getRetMsg());
        }
        return ret;
    }

    private static MTopResponseData failure(String code, String description) {
        MTopResponseData data = new MTopResponseData();
        data.code = code;
        data.msg = description;
        data.description = description;
        return data;
    }

    private static void deliver(final IListener target, final IMTopRequest request, final MTopResponse response) {
        if (target == null) {
            return;
        }
        Runnable tell = new Runnable() {
            @Override
            public void run() {
                if ("1000".equals(response.data.code)) {
                    target.onSuccess(request, response);
                } else {
                    target.onFailed(request, response);
                }
            }
        };
        if (target.needUISafety()) {
            ThreadTools.runOnUiThread(tell);
        } else {
            tell.run();
        }
    }
}
