/*
 * Request bean for the getbyuser mtop API. It carries version "1.0", the ECODE and SESSION flags
 * (both true by default), and a processMethod string. It has no uuid field, and its API name is a
 * public static field rather than a per-instance one with accessors.
 */
package com.quavidex.btxinsmart.aliyun;

import com.aliyun.alink.business.mtop.IMTopRequest;

/**
 * 用户已绑定设备列表查询MTOP service<br/>
 * API: mtop.openalink.app.core.devices.getbyuser
 */
public class MtopAlinkAppCoreDevicesGetbyuserRequest implements IMTopRequest {
    /**
     * public static and not final, so every instance shares this one value. Any assignment changes
     * it for all of them.
     */
    public static String API_NAME = "mtop.openalink.app.core.devices.getbyuser";
    private String VERSION = "1.0";
    /**
     * Both flags start true, and only their setters change them.
     */
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;
    /**
     * 处理的类型 mask
     */
    private String processMethod = null;
    /**
     * Filled through the IMTopRequest setter; it is null until then.
     */
    private String requestContext = null;

    public String getVERSION() {
        return VERSION;
    }

    public void setVERSION(String vERSION) {
        VERSION = vERSION;
    }

    public boolean isNEED_ECODE() {
        return NEED_ECODE;
    }

    public void setNEED_ECODE(boolean nEED_ECODE) {
        NEED_ECODE = nEED_ECODE;
    }

    public boolean isNEED_SESSION() {
        return NEED_SESSION;
    }

    public void setNEED_SESSION(boolean nEED_SESSION) {
        NEED_SESSION = nEED_SESSION;
    }

    public String getProcessMethod() {
        return processMethod;
    }

    public void setProcessMethod(String processMethod) {
        this.processMethod = processMethod;
    }

    @Override
    public String getRequestContext() {
        return requestContext;
    }

    @Override
    public void setRequestContext(String requestContext) {
        this.requestContext = requestContext;
    }
}
