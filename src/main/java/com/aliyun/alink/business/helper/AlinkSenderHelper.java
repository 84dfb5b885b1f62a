/*
 * Sends ALinkRequest-style network requests and holds back the ones that need an account token
 * until a token is available. asyncSend routes each request: requests that need no token, and
 * token requests when a token exists and no refresh is running, go straight to doSend; other
 * requests are queued in tasks by addTask, which may also start an account refresh. doSend picks
 * the persistent or transitory network from the request's type, adds the token, and wraps the
 * listener in a RetryingListener when retryCount is positive. init must run before uninit so the
 * same token callback is registered and later removed.
 */
package com.aliyun.alink.business.helper;

import android.text.TextUtils;

import com.aliyun.alink.LinkSDK;
import com.aliyun.alink.business.alink.ALinkRequest;
import com.aliyun.alink.linksdk.AccountManager;
import com.aliyun.alink.linksdk.RetryingListener;
import com.aliyun.alink.linksdk.TokenChangeListener;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.ARequest;
import com.aliyun.alink.sdk.net.anet.api.IOnCallListener;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.PersistentRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class AlinkSenderHelper {
    private static AlinkSenderHelper mInstance = null;
    public static String TAG = ALog.makeLogTag(AlinkSenderHelper.class);
    /**
     * Created by init and passed again by uninit to unregister; calling uninit before init passes
     * null.
     */
    AccountManager.TokenCallback ioTTokenCB;
    /**
     * Source of generated request ids, starting at zero: the first context without a requestId
     * option gets "0", the next "1". AtomicLong keeps concurrent sends from drawing the same
     * value.
     */
    private final AtomicLong requestId = new AtomicLong();
    /**
     * Requests waiting for a token, keyed by the ARequest object itself so one request is queued
     * at most once; every access shown here locks on this map.
     */
    public HashMap<ARequest, AlinkSenderHelper.PendingRequest> tasks = new HashMap();
    public long refreshTokenTime = 0L;
    public final long refreshTimeThreshold = 120000L;

    private AlinkSenderHelper() {
    }

    /**
     * Lazily builds the shared instance with a check, lock and re-check, so the lock is taken only
     * on the first calls.
     */
    public static AlinkSenderHelper getInstance() {
        if (mInstance == null) {
            synchronized (AlinkSenderHelper.class) {
                if (mInstance == null) {
                    mInstance = new AlinkSenderHelper();
                }
            }
        }

        return mInstance;
    }

    public void init() {
        ALog.i(TAG, "call init");
        this.ioTTokenCB = new TokenChangeListener(this);
        AccountManager.registerTokenCallback(this.ioTTokenCB, true);
    }

    public void uninit() {
        ALog.i(TAG, "call uninit");
        AccountManager.registerTokenCallback(this.ioTTokenCB, false);
    }

    public void asyncSend(ARequest request, IOnCallListener listener) {
        ALog.d(TAG, "call asyncSend");
        // A request that needs no token gets retryCount 0, so doSend passes the caller's own
        // listener straight to the network.
        if (!request.needToken) {
            AlinkSenderHelper.PendingRequest tmprequest = new AlinkSenderHelper.PendingRequest(request, listener);
            tmprequest.retryCount = 0;
            this.doSend(tmprequest);
        } else if (!TextUtils.isEmpty(AccountManager.getToken()) && !AccountManager.isRefreshing()) {
            this.doSend(new AlinkSenderHelper.PendingRequest(request, listener));
        } else {
            this.addTask(new AlinkSenderHelper.PendingRequest(request, listener));
        }

    }

    /**
     * Queues the request, then starts an account refresh only when there is no token and none is
     * already running, so repeated calls do not start overlapping refreshes.
     */
    public final void addTask(AlinkSenderHelper.PendingRequest request) {
        synchronized(this.tasks) {
            if (!this.tasks.containsKey(request.request)) {
                this.tasks.put(request.request, request);
            }
        }

        if (TextUtils.isEmpty(AccountManager.getToken()) && !AccountManager.isRefreshing()) {
            ALog.i(TAG, "call refreshAccountAndIotToken");
            // needLogin is mapped to the refresh mode 1 when true and 0 when false; no callback is
            // passed.
            AccountManager.refreshAccount(request.request.context, request.request.needLogin ? 1 : 0, null);
        }

    }

    public final void doSend(AlinkSenderHelper.PendingRequest request) {
        IOnCallListener listener;
        // The constructor sets retryCount to 1, so a token request reaching here is wrapped in a
        // RetryingListener, which gets this helper and the pending request.
        if (request.retryCount > 0) {
            listener = new RetryingListener(this, request);
        } else {
            listener = request.listener;
        }

        if (request.request instanceof PersistentRequest) {
            ALog.d(TAG, "call persistent request!");
            if (request.request.needToken) {
                PersistentRequest tmprequest = (PersistentRequest)request.request;
                // The token is written only into an ALinkRequest payload; other payload types are
                // sent without it.
                if (tmprequest.data instanceof ALinkRequest) {
                    ((ALinkRequest)tmprequest.data).addRequestParam("token", AccountManager.getToken());
                }
            }

            LinkSDK.getPersistenNet().asyncSend(request.request, listener);
        } else if (request.request instanceof TransitoryRequest) {
            ALog.d(TAG, "call transitory request!");
            TransitoryRequest tmprequest = (TransitoryRequest)request.request;
            // A caller-set session option is kept; otherwise "false" is stored.
            if (!tmprequest.getOpts().containsKey("session")) {
                tmprequest.putOpts("session", "false");
            }

            if (tmprequest.needToken) {
                tmprequest.putOpts("token", AccountManager.getToken());
            }

            // Built after the session and token options are set, so the token also appears inside
            // requestContext. Any other ARequest subtype matches neither branch and is not sent.
            tmprequest.putParam("requestContext", this.prepareALinkRequestContext(tmprequest.getOpts()));
            LinkSDK.getTransitoryNet().asyncSend(request.request, listener);
        }

    }

    /**
     * Builds the JSON context from the options, taking each field from its option when present and
     * using a default otherwise: alink "1.0", jsonrpc "2.0", lang "en", requestTime the current
     * milliseconds, and requestId the next counter value.
     */
    private String prepareALinkRequestContext(HashMap<String, String> options) {
        JSONObject mJSONObject = new JSONObject();
        boolean isempty = false;
        if (options != null && options.size() != 0) {
            isempty = false;
        } else {
            isempty = true;
        }

        try {
            mJSONObject.put("alink", !isempty && options.containsKey("alink") ? options.get("alink") : "1.0");
            mJSONObject.put("requestId", !isempty && options.containsKey("requestId") ? options.get("requestId") : this.requestId.getAndIncrement() + "");
            // The option key is "time", but it is written to the "requestTime" field.
            mJSONObject.put("requestTime", !isempty && options.containsKey("time") ? options.get("time") : System.currentTimeMillis() + "");
            mJSONObject.put("jsonrpc", !isempty && options.containsKey("jsonrpc") ? options.get("jsonrpc") : "2.0");
            mJSONObject.put("lang", !isempty && options.containsKey("lang") ? options.get("lang") : "en");
            if (options.containsKey("token")) {
                mJSONObject.put("token", options.get("token"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mJSONObject.toString();
    }

    /**
     * Pairs a request with its caller's listener; retryCount starts at 1 and is set to 0 only by
     * asyncSend for requests that need no token.
     */
    public class PendingRequest {
        public ARequest request;
        public IOnCallListener listener;
        public int retryCount;

        public PendingRequest(ARequest request, IOnCallListener listener) {
            this.request = request;
            this.listener = listener;
            this.retryCount = 1;
        }
    }
}
