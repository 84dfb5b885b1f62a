package com.baidu.autoupdatesdk;

/**
 * Stand-in for the app update service SDK's "already downloaded" description (see
 * BDAutoUpdateSDK). The check callback's signature names it; the stand-in always passes null.
 */
public class AppUpdateInfoForInstall {
}
