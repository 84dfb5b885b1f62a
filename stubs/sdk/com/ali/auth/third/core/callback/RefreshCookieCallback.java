// Stand-in for the member login SDK's session refresh callback.
package com.ali.auth.third.core.callback;

public interface RefreshCookieCallback {

    void onSuccess();

    void onFailure(int code, String msg);
}
