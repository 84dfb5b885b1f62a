package com.quavidex.btxinsmart.btaudio.bean;

/**
 * The connected speaker as the device list stores it: its MAC address and name.
 */
public class DeviceInfo {
    private final String mac;
    private final String name;

    public DeviceInfo(String mac, String name) {
        this.mac = mac;
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }
}
