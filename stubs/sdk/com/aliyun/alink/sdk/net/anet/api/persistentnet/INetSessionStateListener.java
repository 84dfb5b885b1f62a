// Stand-in for the Alink SDK long-link session state listener.
package com.aliyun.alink.sdk.net.anet.api.persistentnet;

/**
 * Told when the long link comes online or goes offline.
 */
public interface INetSessionStateListener {

    void onNetSessionStateChanged(boolean online);
}
