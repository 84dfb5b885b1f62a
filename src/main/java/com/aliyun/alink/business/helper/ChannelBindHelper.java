/*
 * Keeps this device bound to the logged-in user, both over the persistent connection and for each
 * channel id and type a caller registers. init registers this object for login changes and a
 * NetSessionListener for connection state, then tries one persistent bind. Registered channels
 * live in channelMap; each change to it, and each login, sends bind requests for every entry while
 * the user is logged in. On logout it sends a persistent unbind and a channel unbind for every
 * stored entry. Every request goes through AlinkSenderHelper, so requests that need a token may
 * wait until one is available.
 */
package com.aliyun.alink.business.helper;

import com.aliyun.alink.LinkSDK;
import com.aliyun.alink.business.alink.ALinkRequest;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginStatusListener;
import com.aliyun.alink.linksdk.AccountManager;
import com.aliyun.alink.linksdk.BindResultListener;
import com.aliyun.alink.linksdk.DeviceTypeProvider;
import com.aliyun.alink.linksdk.LoginRefreshTask;
import com.aliyun.alink.linksdk.NetSessionListener;
import com.aliyun.alink.linksdk.PersistentBindListener;
import com.aliyun.alink.linksdk.StatsReporter;
import com.aliyun.alink.linksdk.UnbindListener;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.INetSessionStateListener;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.PersistentRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.ut.device.UTDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：通道绑定管理类
 */
public class ChannelBindHelper implements IAlinkLoginStatusListener {
    private static String TAG = ALog.makeLogTag(ChannelBindHelper.class);
    private static ChannelBindHelper instance = null;
    /**
     * Created in init and kept so uninit can unregister the same object.
     */
    private INetSessionStateListener sessionStateListener;

    /**
     * Maps channel id to channel type; one id holds one type, and all access locks on the map.
     */
    private HashMap<String, String> channelMap = new HashMap<String, String>();

    // 以下静态方法供外部监听回调使用
    public static String getTag() {
        return TAG;
    }

    /**
     * doPersistentBind and bindAllChannels are private, so these static entry points let the
     * listener classes call back into a helper.
     */
    public static void triggerPersistentBind(ChannelBindHelper helper) {
        helper.doPersistentBind();
    }

    public static void triggerChannelBind(ChannelBindHelper helper, boolean bind) {
        helper.bindAllChannels(bind);
    }

    private ChannelBindHelper() {
    }

    public static ChannelBindHelper getInstance() {
        if (instance == null) {
            synchronized (ChannelBindHelper.class) {
                if (instance == null) {
                    instance = new ChannelBindHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The listeners are registered before the first bind attempt; that attempt does nothing if the
     * user is not logged in.
     */
    public void init() {
        // 长链接状态监听
        sessionStateListener = new NetSessionListener(this);
        // 注册用户登录变化监听
        AlinkLoginBusiness.getInstance().registerLoginListener(this, false);
        // 注册长连接上线监听
        EventDispatcher.getInstance().registerNetSessionStateListener(sessionStateListener, false);

        // 刚初始化，执行一次长链接绑定操作
        doPersistentBind();
    }

    public void uninit() {
        AlinkLoginBusiness.getInstance().unregisterLoginListener(this);
        EventDispatcher.getInstance().unregisterNetSessionStateListener(sessionStateListener);
    }

    /**
     * 功能描述: 公共通道绑定调用入口
     *
     * @param id       用于和该通道绑定的ID
     * @param type     注册的通道类型，例如mqtt通道
     * @param register 是否注册
     */
    public void registerChannel(final String id, final String type, final boolean register) {
        // The call is reported to stats before the duplicate check, so ignored repeats are still
        // counted.
        Map<String, String> bindParams = new HashMap<String, String>();
        bindParams.put("id", id);
        bindParams.put("type", type);
        bindParams.put("register", String.valueOf(register));
        StatsReporter.report("ChannelBind.register", bindParams);
        synchronized (channelMap) {
            if (register) {
                // Only an exact id and type match is skipped; the same id with a new type replaces
                // the old entry.
                if (channelMap.containsKey(id) && channelMap.get(id).equals(type)) {
                    // 忽略同样id和type的重复bind调用
                    return;
                }
                channelMap.put(id, type);
            } else {
                // Removing an id sends no unbind for it; the bind below only re-sends the
                // remaining entries.
                channelMap.remove(id);
            }
        }

        // When logged in, every stored channel is bound again, not only the one just registered.
        if (AlinkLoginBusiness.getInstance().isLogin()) {
            // 如果已经登录，做绑定操作
            bindAllChannels(true);
        }
    }

    @Override
    public void onLoginChanged(boolean isLogin) {
        ALog.d(TAG, "notifyLoginChanged isLogin: " + isLogin);
        // A login refreshes the account with a LoginRefreshTask given this helper. A logout sends
        // the persistent unbind and then a channel unbind for each entry; channelMap is kept, so
        // the same channels can be bound after the next login.
        if (isLogin) {
            //登陆。刷新token
            AccountManager.refreshAccount(new LoginRefreshTask(this));
        } else {
            //登出，执行长链接解绑
            doUnbind();
            //如果已有绑定通道信息，则在远端通道解绑
            bindAllChannels(false);
        }
    }

    private void bindAllChannels(boolean bind) {
        synchronized (channelMap) {
            // The lock on channelMap is held while each request is handed to AlinkSenderHelper, so
            // registerChannel waits until every entry has been sent.
            for (String id : channelMap.keySet()) {
                String type = channelMap.get(id);
                bindChannel(id, type, bind);
            }
        }
    }

    /**
     * Sends a transitory channel.bind or channel.unbind call with the channel type and, as
     * deviceId, the registered id. BindResultListener receives the type and id of this call.
     */
    private void bindChannel(final String id, final String type, final boolean bind) {
        ALog.d(TAG, "doTransitoryBind，" + " isbind=" + bind);

        TransitoryRequest request = new TransitoryRequest();

        String apiName;
        if (bind) {
            apiName = "mtop.openalink.user.channel.bind";
        } else {
            apiName = "mtop.openalink.user.channel.unbind";
        }
        request.setMethod(apiName);
        request.putParam("type", type);
        request.putParam("deviceId", id);

        // The post option is set to "1" for every channel call.
        request.putOpts("post", "1");
        AlinkSenderHelper.getInstance().asyncSend(request, new BindResultListener(this, type, id));
    }

    /**
     * Binding is attempted only when logged in; isLogin throws if AlinkLoginBusiness has no
     * adaptor yet.
     */
    private void doPersistentBind() {
        ALog.d(TAG, "doPersistentBind");
        if (AlinkLoginBusiness.getInstance().isLogin()) {
            // 如果已经登录，先做绑定操作
            AlinkSenderHelper.getInstance().asyncSend(buildPersistentRequest(true), new PersistentBindListener(this));
        }
    }

    /**
     * Unlike the bind, there is no login check, because this runs after logout.
     */
    private void doUnbind() {
        ALog.d(TAG, "doUnbind");
        // 通过长链接发送解绑请求
        AlinkSenderHelper.getInstance().asyncSend(buildPersistentRequest(false), new UnbindListener(this));
    }

    /**
     * The bind and unbind requests differ only in method name; both send this device's type and
     * its UTDID as deviceId.
     */
    private PersistentRequest buildPersistentRequest(boolean bind) {
        String apiName;
        if (bind) {
            apiName = "user.channel.bind";
        } else {
            apiName = "user.channel.unbind";
        }
        ALinkRequest data = new ALinkRequest(apiName);
        HashMap params = new HashMap();
        params.put("type", DeviceTypeProvider.getInstance().getDeviceType());
        params.put("deviceId", UTDevice.getUtdid(LinkSDK.getContext()));
        data.setParams(params);

        PersistentRequest pr = new PersistentRequest();
        pr.data = data;
        // No context and force false are set on every persistent request built here.
        pr.context = null;
        pr.force = false;

        return pr;
    }

}
