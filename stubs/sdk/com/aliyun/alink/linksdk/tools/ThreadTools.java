// Stand-in for the Alink SDK's thread helper.
package com.aliyun.alink.linksdk.tools;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs SDK tasks on the main looper (UI-safe delivery) or, in submission order, on the SDK's
 * worker thread.
 */
public class ThreadTools {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "alink-sdk-worker");
            t.setDaemon(true);
            return t;
        }
    });

    private ThreadTools() {
    }

    /**
     * uiSafety true posts the task to the main looper; false runs it on the worker thread.
     */
    public static void submitTask(Runnable task, boolean uiSafety) {
        if (uiSafety) {
            runOnUiThread(task);
        } else {
            WORKER.execute(task);
        }
    }

    /**
     * Posts the task to the main looper (also when called on the main thread, so it runs after
     * the current message).
     */
    public static void runOnUiThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
