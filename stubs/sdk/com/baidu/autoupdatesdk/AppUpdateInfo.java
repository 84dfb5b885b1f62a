package com.baidu.autoupdatesdk;

import java.io.Serializable;

/**
 * Stand-in for the app update service SDK's version description (see BDAutoUpdateSDK). It travels
 * as an Intent extra, so it is Serializable.
 */
public class AppUpdateInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String appVersionName;
    private final int appVersionCode;
    private final String appChangeLog;
    private final String appUrl;

    public AppUpdateInfo(String appVersionName, int appVersionCode, String appChangeLog, String appUrl) {
        this.appVersionName = appVersionName;
        this.appVersionCode = appVersionCode;
        this.appChangeLog = appChangeLog;
        this.appUrl = appUrl;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    /** The release notes, "" when none are known. */
    public String getAppChangeLog() {
        return appChangeLog;
    }

    /** Where the package of this version is (a URL or a file path), or null when none is known. */
    public String getAppUrl() {
        return appUrl;
    }
}
