// Stand-in for the Alink SDK's login state listener.
package com.aliyun.alink.business.login;

public interface IAlinkLoginStatusListener {

    void onLoginChanged(boolean isLogin);
}
