/*
 * Exposes one login adaptor to the rest of the SDK and tells registered listeners when the login
 * state changes. init must supply a non-null adaptor first, because every method that uses it
 * calls checkAdaptor, which throws while none is set. Login, logout, session, user and refresh
 * calls are passed to the adaptor; login and logout wrap the caller's callback in result callbacks
 * that get this object. notifyLoginChanged reports the change and submits a LoginChangedTask,
 * which calls onLoginChanged on each listener in mLoginListeners while holding the class lock that
 * register and unregister also take.
 */
package com.aliyun.alink.business.login;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.LinkSDK;
import com.aliyun.alink.business.alink.ALinkConfigure;
import com.aliyun.alink.business.alink.ALinkEnv;
import com.aliyun.alink.linksdk.LoginResultCallback;
import com.aliyun.alink.linksdk.LogoutResultCallback;
import com.aliyun.alink.linksdk.StatsReporter;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：用户登录管理类
 */
public class AlinkLoginBusiness {
    private static String TAG = ALog.makeLogTag(AlinkLoginBusiness.class);

    // 用户登录管理类实例
    private static AlinkLoginBusiness mInstance = null;

    // 用户账号业务适配层
    private IAlinkLoginAdaptor mAdaptor = null;

    /**
     * Listener to flag map, created on the first registration; stays null until then.
     */
    private java.util.concurrent.ConcurrentHashMap<IAlinkLoginStatusListener, Boolean> mLoginListeners = null;

    private AlinkLoginBusiness() {
    }

    /**
     * Lazily builds the shared instance with a check, lock and re-check.
     */
    public static AlinkLoginBusiness getInstance() {
        if (null == mInstance) {
            synchronized (AlinkLoginBusiness.class) {
                if (null == mInstance) {
                    mInstance = new AlinkLoginBusiness();
                }
            }
        }

        return mInstance;
    }

    /**
     * 功能描述：初始化相关登录业务
     *
     * @param adaptor 用户账号业务适配层
     */
    public void init(IAlinkLoginAdaptor adaptor) {
        // A null adaptor is reported to stats and rejected, so mAdaptor stays as it was.
        if (null == adaptor) {
            ALog.e(TAG, "adaptor is null");
            StatsReporter.report("loginbusiness.init", -1, "adaptor is null");
            throw new IllegalArgumentException("adaptor is null");
        }

        mAdaptor = adaptor;
    }

    /**
     * 功能描述：获取登录适配层实例
     *
     * @return IAlinkLoginAdaptor
     */
    public IAlinkLoginAdaptor getLoginAdaptor() {
        return mAdaptor;
    }

    /**
     * 功能描述：提供登录业务能力
     */
    public void login(Context context, IAlinkLoginCallback callback) {
        checkAdaptor();

        // A null context falls back to the SDK context.
        Context ctx = (null == context) ? LinkSDK.getContext() : context;
        mAdaptor.login(ctx, new LoginResultCallback(this, callback));
    }

    /**
     * 功能描述：提供登出业务能力
     */
    public void logout(Context context, IAlinkLoginCallback callback) {
        checkAdaptor();

        Context ctx = (null == context) ? LinkSDK.getContext() : context;
        mAdaptor.logout(ctx, new LogoutResultCallback(this, callback));
    }

    /**
     * 功能描述：获取 Session ID
     *
     * @return String
     */
    public String getSessionID() {
        checkAdaptor();

        String sessionID = mAdaptor.getSessionID();
        // An empty session id from the adaptor is returned as null.
        if (TextUtils.isEmpty(sessionID)) {
            ALog.i(TAG, "session ID is null");
            sessionID = null;
        } else {
            // In the sandbox environment an id without the prefix gets the user id and nick name
            // added: id "abc", user "42", nick "n" gives "sandbox_abc_42_n". An id already
            // starting with "sandbox_" is returned unchanged.
            if (ALinkConfigure.alinkEnv == ALinkEnv.Sandbox) {
                if (false == sessionID.startsWith("sandbox_")) {
                    sessionID = "sandbox_" + sessionID + "_" + getUserID() + "_" + getNickName();
                }
            }
        }
        return sessionID;
    }

    /**
     * 功能描述：获取 User ID
     *
     * @return String
     */
    public String getUserID() {
        checkAdaptor();

        return mAdaptor.getUserID();
    }

    /**
     * 功能描述：获取 Nick Name
     *
     * @return String
     */
    public String getNickName() {
        checkAdaptor();

        return mAdaptor.getNickName();
    }

    /**
     * 功能描述：获取 Avatar URL
     *
     * @return String
     */
    public String getAvatarUrl() {
        checkAdaptor();

        return mAdaptor.getAvatarUrl();
    }

    /**
     * 功能描述：获取登录状态
     *
     * @return boolean true 已登录; false 未登录
     */
    public boolean isLogin() {
        checkAdaptor();

        return mAdaptor.isLogin();
    }

    /**
     * 功能描述：尝试刷新session
     */
    public void refreshSession() {
        // Refreshes with no context, mode 0 and no callback.
        refreshSession(null,0,null);
    }

    /**
     * 功能描述：尝试刷新session
     * @param listener 刷新结果回调
     */
    public void refreshSession(Context context,int autotype,IAlinkLoginCallback listener) {
        checkAdaptor();

        mAdaptor.refreshSession( context, autotype,  listener);
    }

    /**
     * 获取登录账号系统类型
     */
    public String getAccountType() {
        checkAdaptor();
        return mAdaptor.getAccountType();
    }

    /**
     * 注册用户登录相关变化监听
     *
     * @param l  登录相关变化监听
     * @param bypostlooper 与监听一起保存的标志位
     */
    public void registerLoginListener(IAlinkLoginStatusListener l, Boolean bypostlooper) {
        // Takes the class lock, the same one the notification task holds, so registering waits
        // while listeners are being notified.
        synchronized (AlinkLoginBusiness.class) {
            if (mLoginListeners == null) {
                mLoginListeners = new java.util.concurrent.ConcurrentHashMap<com.aliyun.alink.business.login.IAlinkLoginStatusListener, java.lang.Boolean>();
            }
            // Registering a listener again keeps one entry and replaces its flag.
            mLoginListeners.put(l, bypostlooper);
        }
    }


    /**
     * 去注册用户登录相关变化监听
     *
     * @param l 登录相关变化监听
     */
    public void unregisterLoginListener(IAlinkLoginStatusListener l) {
        synchronized (AlinkLoginBusiness.class) {
            if (mLoginListeners != null && !mLoginListeners.isEmpty()) {
                mLoginListeners.remove(l);
            }
        }
    }

    /**
     * 功能描述：检查适配层是否实例化
     */
    private void checkAdaptor() {
        // Guards every adaptor call; a missing init is reported to stats and thrown as a
        // RuntimeException.
        if (null == mAdaptor) {
            ALog.e(TAG, "mAdaptor is null, AlinkLoginBusiness.init(...) is not called.");
            StatsReporter.report("loginbusiness.checkAdaptor", -1, "adaptor is null");
            throw new RuntimeException("mAdaptor is null, AlinkLoginBusiness.init(...) is not called.");
        }
    }

    /**
     * 功能描述：通知用户账号变化事件
     *
     * @param isLogin 登录是否成功
     */
    public final void notifyLoginChanged(boolean isLogin) {
        // The new state is reported as the string "true" or "false" before the notification task
        // is submitted to ThreadTools.
        Map<String, String> loginParams = new HashMap<String, String>();
        loginParams.put("state", String.valueOf(isLogin));
        StatsReporter.report("loginbusiness.Changed", loginParams);
        ThreadTools.submitTask(new LoginChangedTask(isLogin), false);
    }

    /**
     * 功能描述：执行登录变化任务
     */
    class LoginChangedTask implements Runnable {
        boolean isLogin = false;

        public LoginChangedTask(boolean isLogin) {
            this.isLogin = isLogin;
        }

        @Override
        public void run() {

            // The class lock is held for the whole notification, so a listener that registers or
            // unregisters from another thread waits until every listener has been called.
            synchronized (AlinkLoginBusiness.class) {
                if (mLoginListeners != null && !mLoginListeners.isEmpty()) {
                    // The try surrounds the whole loop, so an exception from one listener is
                    // logged and reported, and the listeners after it are not called for this
                    // change.
                    try {
                        java.util.Iterator<IAlinkLoginStatusListener> i = mLoginListeners.keySet().iterator();
                        while (i.hasNext()) {
                            IAlinkLoginStatusListener l = i.next();
                            l.onLoginChanged(isLogin);

                        }
                    } catch (Exception e) {
                        ALog.e(TAG, "NotifyLoginTask:" + e.getMessage());
                        StatsReporter.report("loginbusiness.ChangedNotify", -1, e.getMessage());
                    }

                }
            }
        }
    }
}
