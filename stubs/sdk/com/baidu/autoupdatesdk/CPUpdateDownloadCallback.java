package com.baidu.autoupdatesdk;

/**
 * Stand-in for the app update service SDK's download callback (see BDAutoUpdateSDK). Every call
 * comes on the main thread.
 */
public interface CPUpdateDownloadCallback {
    void onStart();

    /** percent 0-100; fileSize is -1 while unknown. */
    void onPercent(int percent, long rcvLen, long fileSize);

    void onDownloadComplete(String apkPath);

    void onFail(Throwable error, String content);

    void onStop();
}
