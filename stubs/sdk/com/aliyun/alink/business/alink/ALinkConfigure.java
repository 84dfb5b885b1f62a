// Stand-in for the Alink SDK's global configuration.
package com.aliyun.alink.business.alink;

public class ALinkConfigure {

    /** The environment the SDK works in; AlinkSDK.setEnv sets it. */
    public static ALinkEnv alinkEnv = ALinkEnv.Online;

    private ALinkConfigure() {
    }
}
