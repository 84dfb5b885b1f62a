// Stand-in for an Alink SDK-internal type: the kind of client this phone is on the push channel.
package com.aliyun.alink.linksdk;

public class DeviceTypeProvider {

    private static final DeviceTypeProvider INSTANCE = new DeviceTypeProvider();

    private DeviceTypeProvider() {
    }

    public static DeviceTypeProvider getInstance() {
        return INSTANCE;
    }

    public String getDeviceType() {
        return "ANDROID";
    }
}
