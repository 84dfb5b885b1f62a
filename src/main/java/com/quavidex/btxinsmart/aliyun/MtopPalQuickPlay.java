/*
 * Request bean for the quick-play mtop API. It carries the API name, version "1.0", the ECODE and
 * SESSION flags (both true by default), the device uuid, auid and itemId. Two fields start with
 * non-null defaults: auditionType "4" and collectionId "0". A caller therefore only has to set the
 * three ids for a complete request. Every value is exposed through its own getter and setter.
 */
package com.quavidex.btxinsmart.aliyun;

import com.aliyun.alink.business.mtop.IMTopRequest;

/**
 * AliLink Pal Quick Play mtop reqeust
 */
public class MtopPalQuickPlay implements IMTopRequest {
    /**
     * A per-instance field, so setAPI_NAME changes only this request's target.
     */
    private String API_NAME = "mtop.openalink.pal.quick.play";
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
     * 设备uuid
     */
    private String uuid = null;

    /**
     * 资源id
     */
    private String auid = null;

    /**
     * 专辑id
     */
    private String itemId = null;

    /**
     * 试听类型
     */
    private String auditionType = "4";

    /**
     * 资源歌单id
     */
    private String collectionId = "0";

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

    /**
     * uuid, auid and itemId start null and have no defaults, so the caller must set each one.
     */
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAuid() {
        return auid;
    }

    public void setAuid(String auid) {
        this.auid = auid;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Returns "4" unless setAuditionType has replaced it.
     */
    public String getAuditionType() {
        return auditionType;
    }

    public void setAuditionType(String auditionType) {
        this.auditionType = auditionType;
    }

    /**
     * Returns "0" unless setCollectionId has replaced it.
     */
    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

}
