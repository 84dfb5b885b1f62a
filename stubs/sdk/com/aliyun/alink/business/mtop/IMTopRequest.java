// Stand-in for the Alink SDK's MTOP request bean interface.
package com.aliyun.alink.business.mtop;

/**
 * An MTOP request bean. AKMTopBusiness reads the API from the bean's fields: API_NAME, VERSION,
 * NEED_ECODE and NEED_SESSION, and every other non-null field as a parameter.
 */
public interface IMTopRequest {

    String getRequestContext();

    void setRequestContext(String requestContext);
}
