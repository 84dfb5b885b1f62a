// Stand-in for the member login SDK's sign-in callback.
package com.ali.auth.third.core.callback;

import com.ali.auth.third.core.model.Session;

public interface LoginCallback {

    void onSuccess(Session session);

    void onFailure(int code, String msg);
}
