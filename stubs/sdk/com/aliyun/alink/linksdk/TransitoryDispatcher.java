// Stand-in for an Alink SDK-internal type: routes short requests to their transport.
package com.aliyun.alink.linksdk;

/**
 * Sends each short request through the RequestSender of its channel; the only channel is MTOP
 * (MtopRequestSender).
 */
public class TransitoryDispatcher {

    public enum Channel implements Api {
        MTOP
    }

    private static final TransitoryDispatcher INSTANCE = new TransitoryDispatcher();

    private TransitoryDispatcher() {
    }

    public static TransitoryDispatcher getInstance() {
        return INSTANCE;
    }

    public static Channel defaultChannel() {
        return Channel.MTOP;
    }

    /**
     * MtopNetImpl sets the MTOP mode flag for its tag and resets it for any other; the stand-in
     * needs no such setting.
     */
    public static void setMode(int flags) {
    }

    public static void resetMode(int flags) {
    }

    public void dispatch(Channel channel, MtopRequestData data, ResponseCallback callback) {
        RequestSender sender = new MtopRequestSender();
        sender.send(channel, data, callback);
    }
}
