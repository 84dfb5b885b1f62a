// Stand-in for the trade (Baichuan) SDK's entry point: its init starts the member login SDK and
// reports success.
package com.alibaba.baichuan.android.trade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ali.auth.third.core.context.KernelContext;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {

    private AlibcTradeSDK() {
    }

    /** The stand-in serves one environment and needs no such setting. */
    public static void setEnvironment(AlibcContext.Environment env) {
    }

    /**
     * Keeps the application context for the member login SDK and tells the callback on the main
     * looper that init succeeded.
     */
    public static void asyncInit(Context context, final AlibcTradeInitCallback callback) {
        KernelContext.setApplicationContext(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }
}
