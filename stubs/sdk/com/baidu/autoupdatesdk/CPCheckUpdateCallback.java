package com.baidu.autoupdatesdk;

/**
 * Stand-in for the app update service SDK's check callback (see BDAutoUpdateSDK). info is never
 * null; infoForInstall is always null (no caller reads it, so the stand-in builds none).
 */
public interface CPCheckUpdateCallback {
    void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
