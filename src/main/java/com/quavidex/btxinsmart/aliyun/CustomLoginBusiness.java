/*
 * Singleton login adaptor for the Alink SDK, which reads the current session ID, user ID, nick and
 * avatar from shared fields. Three paths fill those fields and set mIsLogin: SetContent from a
 * server login result, doLogin through the MemberSDK auth callback, and needRefreshLoginInfo
 * through a cookie refresh. cleanLoginInfo and cleanCustomContent reset them. refreshSession
 * starts a RefreshToken server login whose result comes back through mHandler. The handler stores
 * the new content and then calls AlinkLoginBusiness.login, so the SDK picks up the filled state
 * through this adaptor.
 */
package com.quavidex.btxinsmart.aliyun;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.callback.RefreshCookieCallback;
import com.ali.auth.third.core.context.KernelContext;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;
import com.ali.auth.third.login.callback.LogoutCallback;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginAdaptor;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.quavidex.btxinsmart.bean.ServerContent;
import com.quavidex.btxinsmart.bean.ServerRequestResult;
import com.quavidex.btxinsmart.cloudhttp.RefreshToken;
import com.quavidex.btxinsmart.utils.SharePreferecnceUtils;
import com.ta.utdid2.device.UTDevice;

import org.json.JSONException;

public class CustomLoginBusiness implements IAlinkLoginAdaptor {
    private final static String TAG = "CustomLoginBusiness";
    public final String LOGIN_TAOBAO = "login.taobao";
    /**
     * mHandler stores this value as the login type when a token refresh succeeds.
     */
    public final String LOGIN_QUAVIDEX = "login.quavidex";


    /**
     * volatile lets the double-checked getInstance publish a fully constructed instance to other
     * threads.
     */
    private static volatile CustomLoginBusiness mInstance = null;
    /**
     * Cached utdid, filled lazily by getAppDeviceID.
     */
    private String mDeviceID;
    private String mAvatarUrl;
    private String mTaobaoSID;
    private String mTaobaoNick;
    private String mTaobaoUserID;
    /**
     * Held apart from the session fields: neither clean method resets it.
     */
    private String mAuid;
    /**
     * Only SetContent, a successful doLogin or a successful cookie refresh sets this true. Both
     * clean methods set it false.
     */
    private boolean mIsLogin;

    /**
     * login type
     */
    private String loginTyoe = "";


    private CustomLoginBusiness() {
    }

    /**
     * In this class, only mHandler sets the login type, and the clean methods leave it unchanged.
     */
    public String getLoginTyoe() {
        return loginTyoe;
    }
    public void setLoginTyoe(String loginTyoe) {
        this.loginTyoe = loginTyoe;
    }

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from each creating one.
     */
    public static CustomLoginBusiness getInstance() {
        if (mInstance == null) {
            synchronized (CustomLoginBusiness.class) {
                if (mInstance == null) {
                    mInstance = new CustomLoginBusiness();
                }
            }
        }
        return mInstance;
    }

    /**
     * Reports success at once and does no setup of its own.
     */
    public void init(Context context, IAlinkLoginCallback iAlinkLoginCallback) {
        iAlinkLoginCallback.onSuccess();
    }

    @Override
    public void login(Context context, IAlinkLoginCallback iAlinkLoginCallback) {
        log("login status:" + mIsLogin);
        if (mIsLogin && iAlinkLoginCallback != null) {
            iAlinkLoginCallback.onSuccess();
        }
    }

    @Override
    public void logout(Context context, IAlinkLoginCallback iAlinkLoginCallback) {
        log("logout");
        if (iAlinkLoginCallback != null) {
            iAlinkLoginCallback.onSuccess();
        }
    }

    @Override
    public String getSessionID() {
        // Holds the server token after SetContent, the topAccessToken after doLogin, and the
        // openSid after a cookie refresh.
        log("getSessionID:" + mTaobaoSID);
        return mTaobaoSID;
    }

    @Override
    public String getUserID() {
        log("getUserID:" + mTaobaoUserID);
        return mTaobaoUserID;
    }

    @Override
    public String getNickName() {
        log("getNickName: " + mTaobaoNick);
        return mTaobaoNick;
    }

    @Override
    public String getAvatarUrl() {
        log("getAvatarUrl: " + mAvatarUrl);
        return mAvatarUrl;
    }

    @Override
    public boolean isLogin() {
        log("isLogin(): " + mIsLogin);
        return mIsLogin;
    }

    @Override
    public void refreshSession(Context context, int badType, IAlinkLoginCallback iAlinkLoginCallback) {
        log("refreshSession: " + badType);
        RefreshToken mRefreshToken = new RefreshToken(context, mHandler);
        try {
            mRefreshToken.serverLogin(mTaobaoUserID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setInitResultCallback(IAlinkLoginCallback iAlinkLoginCallback) {
        log("setInitResultCallback() ");
        iAlinkLoginCallback.onSuccess();

    }

    @Override
    public String getAccountType() {
        log("getAccountType ");
        // Always "QUAVIDEX", whatever loginTyoe holds.
        return "QUAVIDEX";
    }

    /**
     * Maps the server content into the session fields: the token becomes the session ID. The user
     * then counts as logged in.
     */
    public void SetContent(ServerContent obtainContent) {

        log("SetContent... ");
        mTaobaoUserID = obtainContent.getUserId();
        mTaobaoNick = obtainContent.getUserNick();
        mTaobaoSID = obtainContent.getToken();
        mAvatarUrl = obtainContent.getAvatarUrl();
        mIsLogin = true;
    }

    /**
     * Performs the same resets as cleanLoginInfo; the context is not read.
     */
    public void cleanCustomContent(Context context) {

        mTaobaoUserID = "";
        mTaobaoNick = "";
        mTaobaoSID = "";
        mAvatarUrl = "";
        mIsLogin = false;
    }

    /**
     * Sends a user-login mtop request with fixed parameters through ALinkBusinessEx. The callback
     * gets onSuccess, or onFailure with code 0 and the error text.
     */
    public void test(Context context, final IAlinkLoginCallback iAlinkLoginCallback) {
        TransitoryRequest request = new TransitoryRequest();
        request.setMethod("mtop.openalink.auth.user.login");
        request.putParam("bizToken", "");
        request.putParam("clientId", "123456");
        request.putParam("userId", "quavidex");
        request.putParam("type", "cs");
        request.putOpts("post", "1");

        ALinkBusinessEx mBusiness = new ALinkBusinessEx();

        mBusiness.request(request, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                Log.e("BindTaobaoActivity", "onSuccess");
                iAlinkLoginCallback.onSuccess();
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                Log.e("BindTaobaoActivity", "onFailed");
                iAlinkLoginCallback.onFailure(0, aError.toString());
            }
        });
    }

    public String getAuid() {
        return mAuid;
    }

    public void setAuid(String mAuid) {
        this.mAuid = mAuid;
    }

    public String getTaobaoSID() {
        return mTaobaoSID;
    }

    public String getTaobaoUserID() {
        return mTaobaoUserID;
    }

    public String getTaobaoNick() {
        return mTaobaoNick;
    }

    /**
     * If no LoginService is available, nothing happens. On a successful cookie refresh, the fields
     * are reloaded from the current Session, with openSid as session ID and openId as user ID. A
     * failed refresh leaves the fields as they were.
     */
    public void needRefreshLoginInfo() {
        LoginService loginService = MemberSDK.getService(LoginService.class);
        if (null != loginService) {
            //刷新Cookie
            loginService.refreshCookie(new RefreshCookieCallback() {
                @Override
                public void onSuccess() {
                    Session model = loginService.getSession();
                    mAvatarUrl = model.avatarUrl;
                    mTaobaoSID = model.openSid;
                    mTaobaoNick = model.nick;
                    mTaobaoUserID = model.openId;
                    mIsLogin = true;
                }

                @Override
                public void onFailure(int errorCode, String message) {
                }
            });
        }
    }


    /**
     * An empty cached ID counts as missing, so it is fetched again from UTDevice.
     */
    public String getAppDeviceID() {
        if (mDeviceID == null || mDeviceID.isEmpty()) {
            mDeviceID = UTDevice.getUtdid(null);
        }
        return mDeviceID;
    }

    /**
     * On success the session is stored, with topAccessToken as session ID, before the caller is
     * told. On failure all fields are cleared first. Without a LoginService the method returns
     * without calling the callback.
     */
    public void doLogin(final LoginCallback callback) {
        LoginService loginService = MemberSDK.getService(LoginService.class);
        if (loginService == null) {
            return;
        }
        loginService.auth(new LoginCallback() {
            @Override
            public void onSuccess(Session session) {
                mAvatarUrl = session.avatarUrl;
                mTaobaoSID = session.topAccessToken;
                mTaobaoNick = session.nick;
                mTaobaoUserID = session.openId;
                mIsLogin = true;
                if (callback != null) {
                    callback.onSuccess(session);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                cleanLoginInfo();
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    /**
     * Local fields are cleared only after the SDK logout succeeds. A failed logout keeps the state
     * and forwards the error. Without a LoginService the callback is never called.
     */
    public void doLogout(final LogoutCallback callback) {
        LoginService loginService = MemberSDK.getService(LoginService.class);
        if (loginService == null) {
            return;
        }
        loginService.logout(new LogoutCallback() {
            @Override
            public void onSuccess() {
                cleanLoginInfo();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    public void cleanLoginInfo() {
        this.mAvatarUrl = "";
        this.mTaobaoSID = "";
        this.mTaobaoNick = "";
        this.mTaobaoUserID = "";
        this.mIsLogin = false;
    }

    /**
     * new Handler() binds to the Looper of the thread that builds the singleton, so the first
     * getInstance call must run on a thread that has one.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                // token refresh succeeded
                case RefreshToken.MSG_REFRESH_SUCC:
                    log("MSG_REQ_REFRESH_SUCC");

                    // The message Bundle must carry a ServerRequestResult under "result". The
                    // fields are filled before AlinkLoginBusiness.login runs, so the SDK sees them
                    // when it queries this adaptor.
                    ServerRequestResult mLoginSucc = (ServerRequestResult) bundle.getSerializable("result");
                    getInstance().setLoginTyoe(LOGIN_QUAVIDEX);
                    CustomLoginBusiness.getInstance().SetContent(mLoginSucc.getContent());
                    //AlinkLoginBusiness是系统注册的登录实现，当第三方传入登录信息后,应该告知系统登录结果信息
                    AlinkLoginBusiness.getInstance().login(KernelContext.getApplicationContext(), null);
                    SharePreferecnceUtils.setLoginType("cchipbt");
                    break;
                // token refresh failed
                case RefreshToken.MSG_REFRESH_FAIL:
                    // Only logged: the fields keep their earlier values and mIsLogin is unchanged.
                    log("MSG_REQ_REFRESH_FAIL");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Every message is logged at error level under the class tag.
     */
    private void log(String text) {
        Log.e(TAG, text);

    }
}
