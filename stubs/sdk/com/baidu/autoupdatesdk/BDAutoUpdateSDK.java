/*
 * Turns a version check into an AppUpdateInfo, downloads that info's package on a new thread, and
 * installs the resulting file through an ACTION_VIEW intent, posting every callback to the main
 * looper. A download reports onStart, then onPercent each time the whole percentage changes, and
 * ends with either onDownloadComplete or onFail, each followed by onStop.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stand-in for the app update service SDK (a server that tells an app its latest version and
 * serves the package). The latest version comes from system properties read at run time:
 * btxinsmart.update.name (version name), btxinsmart.update.code (version code),
 * btxinsmart.update.notes (release notes) and btxinsmart.update.file (the package: an http(s) or
 * file URL, or a file path). With no name set it answers the installed version, so no update is
 * offered. Answers come on the main thread.
 */
public class BDAutoUpdateSDK {

    public static final String PROPERTY_NAME = "btxinsmart.update.name";
    public static final String PROPERTY_CODE = "btxinsmart.update.code";
    public static final String PROPERTY_NOTES = "btxinsmart.update.notes";
    public static final String PROPERTY_FILE = "btxinsmart.update.file";

    private static final String APK_MIME = "application/vnd.android.package-archive";

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Asks for the latest version and answers the callback once.
     */
    public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback callback) {
        final AppUpdateInfo info = latestVersion(context);
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCheckUpdateCallback(info, null);
            }
        });
    }

    /**
     * Downloads the package of info into the app's cache directory on a thread of its own.
     */
    public static void cpUpdateDownload(final Context context, final AppUpdateInfo info,
                                        final CPUpdateDownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart();
                    }
                });
                try {
                    String source = info.getAppUrl();
                    if (source == null || source.isEmpty()) {
                        throw new IllegalStateException("no package for version " + info.getAppVersionName());
                    }
                    URL url = source.contains("://") ? new URL(source) : new File(source).toURI().toURL();
                    final File target = new File(context.getCacheDir(),
                            "update-" + info.getAppVersionName() + ".apk");
                    URLConnection connection = url.openConnection();
                    final long size = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        byte[] buffer = new byte[8192];
                        long received = 0;
                        int lastPercent = -1;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            received += n;
                            final int percent = size > 0 ? (int) (received * 100 / size) : 0;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                final long rcvLen = received;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onPercent(percent, rcvLen, size);
                                    }
                                });
                            }
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPercent(100, target.length(), target.length());
                            callback.onDownloadComplete(target.getAbsolutePath());
                            callback.onStop();
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(e, e.toString());
                            callback.onStop();
                        }
                    });
                }
            }
        }, "BDAutoUpdateDownload").start();
    }

    /**
     * Hands the downloaded package at filePath to the system installer.
     */
    public static void cpUpdateInstall(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), APK_MIME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static AppUpdateInfo latestVersion(Context context) {
        String name = System.getProperty(PROPERTY_NAME);
        if (name != null && !name.isEmpty()) {
            int code = 0;
            try {
                code = Integer.parseInt(System.getProperty(PROPERTY_CODE, "0"));
            } catch (NumberFormatException e) {
                code = 0;
            }
            return new AppUpdateInfo(name, code, System.getProperty(PROPERTY_NOTES, ""),
                    System.getProperty(PROPERTY_FILE));
        }
        String installedName = "";
        int installedCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            installedName = packageInfo.versionName == null ? "" : packageInfo.versionName;
            installedCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // the running app is always installed
        }
        return new AppUpdateInfo(installedName, installedCode, "", null);
    }

    private static void post(Runnable runnable) {
        sMainHandler.post(runnable);
    }
}
