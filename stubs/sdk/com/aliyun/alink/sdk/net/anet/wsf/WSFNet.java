// Stand-in for the Alink SDK's long-link (WSF) network: the link to the in-process Alink cloud
// stand-in.
package com.aliyun.alink.sdk.net.anet.wsf;

import com.alibaba.wsf.client.android.task.ICallBack;
import com.aliyun.alink.business.alink.ALinkRequest;
import com.aliyun.alink.cloud.AlinkCloud;
import com.aliyun.alink.linksdk.WsfConnect;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.AConnect;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.INet;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.PersistentRequest;
import com.aliyun.alink.sdk.net.anet.persistentnet.BadNetworkException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The long link. Each PersistentRequest (payload: an ALinkRequest) becomes a WsfConnect whose
 * handleSuccess gets the cloud's JSON answer, or whose handleFailed gets a BadNetworkException
 * while the link is not connected. Calls run in order on the link's own thread. connect() brings
 * the link online (AlinkSDK.init does) and tells the EventDispatcher.
 */
public class WSFNet implements INet {

    private static final String TAG = "ALK_WSFNet";

    private static final WSFNet INSTANCE = new WSFNet();

    private final ExecutorService link = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "wsf-link");
            t.setDaemon(true);
            return t;
        }
    });

    private volatile boolean connected;

    private WSFNet() {
    }

    public static WSFNet getInstance() {
        return INSTANCE;
    }

    public void connect() {
        if (!connected) {
            connected = true;
            ALog.i(TAG, "long link online");
            EventDispatcher.getInstance().dispatchNetSessionState(true);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public AConnect asyncSend(ARequest request, IOnCallListener listener) {
        if (!(request instanceof PersistentRequest)) {
            throw new RuntimeException("request Must be PersistentRequest");
        }
        WsfConnect connect = new WsfConnect((PersistentRequest) request, listener);
        send(connect);
        return connect;
    }

    @Override
    public void retry(AConnect connect) {
        resend(connect, true);
    }

    public void resend(AConnect connect, boolean force) {
        send(connect);
    }

    private void send(final AConnect connect) {
        final ICallBack callBack = (ICallBack) connect;
        link.execute(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    callBack.handleFailed(null, new BadNetworkException("long link is not connected"));
                    return;
                }
                Object payload = ((PersistentRequest) connect.request).data;
                if (!(payload instanceof ALinkRequest)) {
                    callBack.handleFailed(null, new IllegalArgumentException("payload is not an ALinkRequest"));
                    return;
                }
                ALinkRequest call = (ALinkRequest) payload;
                callBack.handleSuccess(null, AlinkCloud.getInstance().handleLongLink(call.getMethod(), call.getParams()));
            }
        });
    }
}
