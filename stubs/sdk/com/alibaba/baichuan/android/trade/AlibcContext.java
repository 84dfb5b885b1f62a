// Stand-in for the trade (Baichuan) SDK's context settings.
package com.alibaba.baichuan.android.trade;

public class AlibcContext {

    public enum Environment {
        ONLINE
    }

    private AlibcContext() {
    }
}
