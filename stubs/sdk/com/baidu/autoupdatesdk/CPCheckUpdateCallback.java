package com.baidu.autoupdatesdk;

/**
 * Stand-in for the app update service SDK's check callback (see BDAutoUpdateSDK). info is never
 * null; infoForInstall is null unless the new version's package is already on this phone.
 */
public interface CPCheckUpdateCallback {
    void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
