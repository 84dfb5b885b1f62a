// Stand-in for the Alink SDK's entry point under its other name: hands every call on to AlinkSDK.
package com.aliyun.alink;

import android.content.Context;

import com.aliyun.alink.sdk.net.anet.api.INet;

public class LinkSDK {

    private LinkSDK() {
    }

    public static Context getContext() {
        return AlinkSDK.getContext();
    }

    public static INet getPersistenNet() {
        return AlinkSDK.getPersistenNet();
    }

    public static INet getTransitoryNet() {
        return AlinkSDK.getTransitoryNet();
    }
}
