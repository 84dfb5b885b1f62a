package com.baidu.autoupdatesdk;

/**
 * Stand-in for the app update service SDK's "already downloaded" description (see
 * BDAutoUpdateSDK): the new version's package is on this phone and can be installed at once.
 */
public class AppUpdateInfoForInstall {
    private final String installPath;
    private final String appVersionName;

    public AppUpdateInfoForInstall(String installPath, String appVersionName) {
        this.installPath = installPath;
        this.appVersionName = appVersionName;
    }

    public String getInstallPath() {
        return installPath;
    }

    public String getAppVersionName() {
        return appVersionName;
    }
}
