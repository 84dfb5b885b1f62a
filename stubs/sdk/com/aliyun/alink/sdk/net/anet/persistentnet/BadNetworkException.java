// Stand-in for the Alink SDK long-link "no network" error.
package com.aliyun.alink.sdk.net.anet.persistentnet;

/**
 * The long link could not carry a request (it is not connected).
 */
public class BadNetworkException extends Exception {

    public BadNetworkException(String message) {
        super(message);
    }
}
