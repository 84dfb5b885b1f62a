// Stand-in for the Alink SDK long-link event dispatcher.
package com.aliyun.alink.sdk.net.anet.api.persistentnet;

import com.aliyun.alink.linksdk.tools.ThreadTools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the listeners of the long link's session state and tells them of each change. A
 * listener registered with byPostLooper = true is told on the main looper, the others on the
 * thread that reports the change.
 */
public class EventDispatcher {

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    private final Map<INetSessionStateListener, Boolean> listeners =
            new ConcurrentHashMap<INetSessionStateListener, Boolean>();

    private EventDispatcher() {
    }

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void registerNetSessionStateListener(INetSessionStateListener listener, boolean byPostLooper) {
        if (listener != null) {
            listeners.put(listener, byPostLooper);
        }
    }

    public void unregisterNetSessionStateListener(INetSessionStateListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Called by the long link when its session state changes.
     */
    public void dispatchNetSessionState(final boolean online) {
        for (Map.Entry<INetSessionStateListener, Boolean> entry : listeners.entrySet()) {
            final INetSessionStateListener listener = entry.getKey();
            if (entry.getValue()) {
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetSessionStateChanged(online);
                    }
                });
            } else {
                listener.onNetSessionStateChanged(online);
            }
        }
    }
}
