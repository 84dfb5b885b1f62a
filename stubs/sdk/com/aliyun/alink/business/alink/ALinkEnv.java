// Stand-in for the Alink SDK's environment enum.
package com.aliyun.alink.business.alink;

public enum ALinkEnv {
    Online,
    Preview,
    Daily,
    Sandbox
}
