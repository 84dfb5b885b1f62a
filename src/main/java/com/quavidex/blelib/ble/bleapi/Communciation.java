package com.quavidex.blelib.ble.bleapi;

/**
 * A per-device store of the communication channel of type T (for example the write characteristic
 * and whether notifications are on). Its methods mirror the hooks of BlePublicApi.
 */
public interface Communciation<T> {
    T getCommunicationChannel(String macAddr);

    /** Drops every channel (Bluetooth turned off). */
    void commucateInitAall();

    /** Drops the channel of one device (it disconnected). */
    void commucateInit(String macAddr);

    /** Sets up the channel once services are discovered; true when it is usable. */
    boolean getCommunication(String macAddr);

    boolean isCommunicte(String macAddr);
}
