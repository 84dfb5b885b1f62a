// Stand-in for an Alink SDK-internal type: routes short requests to their transport.
package com.aliyun.alink.linksdk;

import com.aliyun.alink.linksdk.tools.ALog;

/**
 * Sends each short request through the RequestSender of its channel; the only channel is MTOP
 * (MtopRequestSender). The mode holds flags; flag 1 logs each dispatched request under the
 * "MTOP" tag.
 */
public class TransitoryDispatcher {

    public enum Channel implements Api {
        MTOP
    }

    private static final TransitoryDispatcher INSTANCE = new TransitoryDispatcher();

    private static volatile int mode;

    private TransitoryDispatcher() {
    }

    public static TransitoryDispatcher getInstance() {
        return INSTANCE;
    }

    public static Channel defaultChannel() {
        return Channel.MTOP;
    }

    public static synchronized void setMode(int flags) {
        mode |= flags;
    }

    public static synchronized void resetMode(int flags) {
        mode &= ~flags;
    }

    public void dispatch(Channel channel, MtopRequestData data, ResponseCallback callback) {
        if ((mode & 1) != 0) {
            ALog.d("MTOP", "dispatch " + data);
        }
        RequestSender sender = new MtopRequestSender();
        sender.send(channel, data, callback);
    }
}
