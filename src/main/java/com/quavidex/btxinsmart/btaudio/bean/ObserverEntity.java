package com.quavidex.btxinsmart.btaudio.bean;

/**
 * What BleManager hands to its observers: type is a BleManager.Message ordinal, obj its payload (a
 * DeviceEntity for CONNECT_STATUS, a list of DeviceEntity or null for the scan results).
 */
public class ObserverEntity {
    public int type;
    public Object obj;
    public int status;
}
