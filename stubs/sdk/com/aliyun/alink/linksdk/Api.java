// Stand-in for an Alink SDK-internal type: the marker of an API a RequestSender sends.
package com.aliyun.alink.linksdk;

/**
 * Marks an API kind (the transport channel or a particular API) handed to a RequestSender.
 */
public interface Api {
}
