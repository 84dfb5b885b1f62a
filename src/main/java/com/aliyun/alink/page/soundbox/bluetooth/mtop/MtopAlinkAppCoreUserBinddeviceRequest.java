/*
 * Holds the settings of a bind-device request: the API name, a version defaulting to 1.0,
 * NEED_ECODE and NEED_SESSION flags both defaulting to true, a request context and a uuid. Every
 * field has a plain getter and setter with no checks, and only the request context accessors come
 * from IMTopRequest.
 */
package com.aliyun.alink.page.soundbox.bluetooth.mtop;

import com.aliyun.alink.business.mtop.IMTopRequest;

public class MtopAlinkAppCoreUserBinddeviceRequest implements IMTopRequest {

    private String API_NAME = "mtop.openalink.app.core.user.binddevice";

    private String VERSION = "1.0";

    private boolean NEED_ECODE = true;

    private boolean NEED_SESSION = true;

    private String requestContext = null;

    /**
     * Stays null until setUuid is called; nothing in this class requires it to be set.
     */
    private String uuid = null;

    public String getAPI_NAME() {
        return API_NAME;
    }

    public void setAPI_NAME(String API_NAME) {
        this.API_NAME = API_NAME;
    }

    public String getVERSION() {
        return VERSION;
    }

    public void setVERSION(String VERSION) {
        this.VERSION = VERSION;
    }

    public boolean isNEED_ECODE() {
        return NEED_ECODE;
    }

    public void setNEED_ECODE(boolean NEED_ECODE) {
        this.NEED_ECODE = NEED_ECODE;
    }

    public boolean isNEED_SESSION() {
        return NEED_SESSION;
    }

    public void setNEED_SESSION(boolean NEED_SESSION) {
        this.NEED_SESSION = NEED_SESSION;
    }

    @Override
    public String getRequestContext() {
        return requestContext;
    }

    @Override
    public void setRequestContext(String requestContext) {
        this.requestContext = requestContext;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
