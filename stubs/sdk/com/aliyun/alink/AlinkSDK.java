// Stand-in for the Alink SDK's entry point (LinkSDK hands on to this class).
package com.aliyun.alink;

import android.content.Context;

import com.aliyun.alink.business.alink.ALinkConfigure;
import com.aliyun.alink.business.alink.ALinkEnv;
import com.aliyun.alink.business.helper.AlinkSenderHelper;
import com.aliyun.alink.business.helper.ChannelBindHelper;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginAdaptor;
import com.aliyun.alink.linksdk.MtopNetImpl;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.INet;
import com.aliyun.alink.sdk.net.anet.wsf.WSFNet;

/**
 * init hands the app's login adaptor to AlinkLoginBusiness, sets up the MTOP net for the
 * environment, starts the token-aware sender, brings the long link online and starts the channel
 * binding. The transitory net is MtopNetImpl; the persistent net is the long link (WSFNet).
 */
public class AlinkSDK {

    private static final String TAG = "ALK_AlinkSDK";

    private static volatile Context context;

    private AlinkSDK() {
    }

    public static void setLogLevel(byte level) {
        ALog.setLevel(level);
    }

    public static void setEnv(Context ctx, ALinkEnv env) {
        if (env != null) {
            ALinkConfigure.alinkEnv = env;
        }
    }

    public static synchronized void init(Context ctx, String key, IAlinkLoginAdaptor adaptor) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        ALog.i(TAG, "init, env " + ALinkConfigure.alinkEnv);

        AlinkLoginBusiness.getInstance().init(adaptor);
        MtopNetImpl.getInstance().init(context);
        MtopNetImpl.getInstance().setEnv(ALinkConfigure.alinkEnv);
        AlinkSenderHelper.getInstance().init();
        WSFNet.getInstance().connect();
        ChannelBindHelper.getInstance().init();
    }

    public static Context getContext() {
        return context;
    }

    public static INet getPersistenNet() {
        return WSFNet.getInstance();
    }

    public static INet getTransitoryNet() {
        return MtopNetImpl.getInstance();
    }
}
