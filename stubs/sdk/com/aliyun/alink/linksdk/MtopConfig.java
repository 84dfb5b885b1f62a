// Stand-in for an Alink SDK-internal type: the MTOP client settings of the SDK.
package com.aliyun.alink.linksdk;

public class MtopConfig {

    /** Traffic id the SDK's MTOP calls carry. */
    public static String TTID = "alink_android@1.0";

    private MtopConfig() {
    }
}
