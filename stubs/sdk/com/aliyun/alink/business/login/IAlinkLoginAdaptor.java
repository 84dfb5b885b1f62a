// Stand-in for the Alink SDK's login adaptor interface (the app implements it).
package com.aliyun.alink.business.login;

import android.content.Context;

/**
 * The app's account system as the SDK sees it.
 */
public interface IAlinkLoginAdaptor {

    void login(Context context, IAlinkLoginCallback callback);

    void logout(Context context, IAlinkLoginCallback callback);

    String getSessionID();

    String getUserID();

    String getNickName();

    String getAvatarUrl();

    boolean isLogin();

    void refreshSession(Context context, int autoType, IAlinkLoginCallback callback);

    String getAccountType();

    void setInitResultCallback(IAlinkLoginCallback callback);
}
