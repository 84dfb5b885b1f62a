/*
 * Carries the parameters of one channel-grid page request through the IMTopRequest interface. The
 * API name, version and the two flags start with defaults that setters can replace. The uuid,
 * from, size and collectionId fields stay null unless set. Paging is driven by from together with
 * size.
 */
package com.quavidex.btxinsmart.aliyun;

import com.aliyun.alink.business.mtop.IMTopRequest;

/**
 * AliLink Pal channel detail list mtop request: one page of a speaker's channel grid.
 */
public class MtopOpenalinkPalChanneldetaillistGetRequest implements IMTopRequest {
    /**
     * These are instance fields with setters, so a single object can be pointed at another API
     * name or version. Their getters keep the upper-case field names, as in getAPI_NAME and
     * isNEED_ECODE.
     */
    private String API_NAME = "mtop.openalink.pal.channeldetaillist.get";
    private String VERSION = "1.0";
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;

    /**
     * Part of the IMTopRequest contract, through the overrides below. It is null until
     * setRequestContext is called.
     */
    private String requestContext = null;

    /**
     * 设备uuid
     */
    private String uuid = null;

    /**
     * 分页起点: "0" for the first page, else the id of the last item already shown
     */
    private String from = null;

    /**
     * 每页条数
     */
    private String size = null;

    /**
     * 资源歌单id
     */
    private String collectionId = null;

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

    /**
     * Returns whatever was last set; no value is built here.
     */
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

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }
}
