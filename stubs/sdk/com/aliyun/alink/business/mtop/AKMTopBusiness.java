// Stand-in for the Alink SDK's MTOP business layer (sends IMTopRequest beans through the MTOP client).
package com.aliyun.alink.business.mtop;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.linksdk.MtopConfig;
import com.aliyun.alink.linksdk.MtopFinishWrapper;
import com.aliyun.alink.linksdk.MtopRequestSender;
import com.aliyun.alink.linksdk.tools.ALog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.intf.Mtop;

/**
 * Reads the bean's fields (API_NAME, static or not, VERSION, NEED_ECODE, NEED_SESSION, and every
 * other non-null instance field as a parameter), sends the call through the MTOP client with the
 * signed-in session when NEED_SESSION is set, and hands the answer to MtopFinishWrapper, which
 * tells the listener: onSuccess when the business code is "1000", otherwise onFailed (gateway
 * failures come as code "101" no data, "102" illegal sign, "103" network, "104" session invalid,
 * or the gateway's code). The listener is told on the main looper when needUISafety() is true,
 * otherwise on the SDK's worker thread.
 */
public class AKMTopBusiness {

    private static final String TAG = "ALK_AKMTopBusiness";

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

        Mtop mtop = Mtop.instance(null);
        if (needSession) {
            AlinkLoginBusiness login = AlinkLoginBusiness.getInstance();
            if (login.getLoginAdaptor() != null) {
                mtop.registerSessionInfo(login.getSessionID(), login.getUserID());
            }
        }

        final IListener target = listener;
        mtop.build(mtopRequest, MtopConfig.TTID)
                .addListener(new MtopFinishWrapper(new MtopRequestSender.MtopResponseHandler() {
                    @Override
                    public void onSuccess(com.aliyun.alink.sdk.net.anet.transitorynet.impl.busimpl.MTopResponse response) {
                        if (target != null) {
                            target.onSuccess(request, of(response));
                        }
                    }

                    @Override
                    public void onFailure(com.aliyun.alink.sdk.net.anet.transitorynet.impl.busimpl.MTopResponse response) {
                        if (target != null) {
                            target.onFailed(request, of(response));
                        }
                    }

                    @Override
                    public boolean needUISafety() {
                        return target != null && target.needUISafety();
                    }
                }))
                .reqMethod(MethodEnum.POST)
                .asyncRequest();
    }

    private static MTopResponse of(com.aliyun.alink.sdk.net.anet.transitorynet.impl.busimpl.MTopResponse response) {
        MTopResponse ret = new MTopResponse();
        ret.data = response.data;
        return ret;
    }
}
