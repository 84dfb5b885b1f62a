package com.aliyun.alink.page.soundbox.bluetooth.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that hands every message to a MessageHandler. The owner is held weakly, so a handler
 * left in a looper's queue does not keep it alive.
 */
public class CommonHandler extends Handler {

    public interface MessageHandler {
        void handleMessage(Message msg);
    }

    private final WeakReference<MessageHandler> mMessageHandler;

    public CommonHandler(Looper looper, MessageHandler messageHandler) {
        super(looper);
        mMessageHandler = new WeakReference<MessageHandler>(messageHandler);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageHandler messageHandler = mMessageHandler.get();
        if (messageHandler != null) {
            messageHandler.handleMessage(msg);
        }
    }
}
