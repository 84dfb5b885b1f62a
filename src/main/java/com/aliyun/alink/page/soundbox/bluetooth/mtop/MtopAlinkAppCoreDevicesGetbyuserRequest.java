/*
 * Holds the settings of one request under a fixed API name: a version defaulting to 1.0,
 * NEED_ECODE and NEED_SESSION flags that default to true, and a process method and request context
 * that start null. Only the request context accessors implement IMTopRequest; the rest are plain
 * getters and setters that store values without checks.
 */
package com.aliyun.alink.page.soundbox.bluetooth.mtop;

import com.aliyun.alink.business.mtop.IMTopRequest;

public class MtopAlinkAppCoreDevicesGetbyuserRequest implements IMTopRequest {
    /**
     * Static and not final, so an assignment changes the name seen through every instance of this
     * class.
     */
    public static String API_NAME = "mtop.openalink.app.core.devices.getbyuser";

    private String VERSION = "1.0";

    private boolean NEED_ECODE = true;

    private boolean NEED_SESSION = true;

    private String processMethod = null;

    private String requestContext = null;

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
