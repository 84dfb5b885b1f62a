/*
 * Request bean for the device set-status mtop API. It carries the API name, version "1.0", the
 * ECODE and SESSION flags (both true by default), the device uuid and a processMethod string. Only
 * the setters change these values. uuid, processMethod and requestContext all start null.
 */
package com.quavidex.btxinsmart.aliyun;

import com.aliyun.alink.business.mtop.IMTopRequest;

/**
 * 设备设置状态MTOP service
 * API: mtop.openalink.app.core.device.set.status
 */
public class MtopAlinkAppCoreDeviceSetStatusRequest implements IMTopRequest {
    /**
     * A per-instance field, so setAPI_NAME changes only this request's target.
     */
    private String API_NAME = "mtop.openalink.app.core.device.set.status";
    private String VERSION = "1.0";
    /**
     * Both flags start true, and only their setters change them.
     */
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;

    /**
     * Filled through the IMTopRequest setter; it is null until then.
     */
    private String requestContext = null;

    /**
     * 处理的类型mask
     */
    private String processMethod = null;

    /**
     * 设备uuid
     */
    private String uuid = null;

    public String getAPI_NAME() {
        return API_NAME;
    }

    public void setAPI_NAME(String aPI_NAME) {
        API_NAME = aPI_NAME;
    }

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

    @Override
    public String getRequestContext() {
        return requestContext;
    }

    @Override
    public void setRequestContext(String requestContext) {
        this.requestContext = requestContext;
    }

    public String getProcessMethod() {
        return processMethod;
    }

    public void setProcessMethod(String processMethod) {
        this.processMethod = processMethod;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
