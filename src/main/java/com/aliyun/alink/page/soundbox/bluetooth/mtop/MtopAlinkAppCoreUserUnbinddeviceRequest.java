/*
 * Holds the settings of an unbind-device request: the API name, version 1.0, NEED_ECODE and
 * NEED_SESSION flags, a request context, and four optional strings, groupId, subUuid, uuid and
 * processMethod. Each starts with the value given here and changes only through its setter, which
 * stores it without checks; only the request context accessors come from IMTopRequest.
 */
package com.aliyun.alink.page.soundbox.bluetooth.mtop;

import com.aliyun.alink.business.mtop.IMTopRequest;

public class MtopAlinkAppCoreUserUnbinddeviceRequest implements IMTopRequest {

    private String API_NAME = "mtop.openalink.app.core.user.unbinddevice";

    private String VERSION = "1.0";

    /**
     * Defaults to false here, whereas the bind-device and get-by-user requests start with this
     * flag true.
     */
    private boolean NEED_ECODE = false;

    private boolean NEED_SESSION = true;

    private String requestContext = null;

    /**
     * groupId, subUuid, uuid and processMethod all start null, so any left unset are still null
     * when the request is read.
     */
    private String groupId = null;

    private String subUuid = null;

    private String uuid = null;

    private String processMethod = null;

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

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSubUuid() {
        return subUuid;
    }

    public void setSubUuid(String subUuid) {
        this.subUuid = subUuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getProcessMethod() {
        return processMethod;
    }

    public void setProcessMethod(String processMethod) {
        this.processMethod = processMethod;
    }
}
