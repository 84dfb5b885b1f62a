/*
 * Acts as the process-wide Application object. onCreate stores the instance for getInstance,
 * starts the trade, Alink, image-loader and BLE libraries, registers a Bluetooth-state receiver
 * and binds PlayService, whose binder arrives later through onPlayCon. Through DeviceController it
 * stores each registered listener in a field and hands it back through the matching getter, so it
 * is a shared registry between the code that registers listeners and the code that dispatches to
 * them. Changes to hasDevice, the installed-package list and the binder are announced by
 * broadcasting Constants actions. It also offers a lazily built Volley queue and a list of live
 * activities.
 */
package com.quavidex.btxinsmart;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.baichuan.android.trade.AlibcContext;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.aliyun.alink.AlinkSDK;
import com.aliyun.alink.business.alink.ALinkConfigure;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quavidex.btxinsmart.aliyun.CustomLoginBusiness;
import com.quavidex.btxinsmart.bean.PackageInfo;
import com.quavidex.btxinsmart.ble.BleManager;
import com.quavidex.btxinsmart.btaudio.bean.DeviceInfo;
import com.quavidex.btxinsmart.controller.DeviceController;
import com.quavidex.btxinsmart.inter.GetBoxMode;
import com.quavidex.btxinsmart.inter.GetChannle;
import com.quavidex.btxinsmart.inter.GetDeviceVersion;
import com.quavidex.btxinsmart.inter.GetEqMode;
import com.quavidex.btxinsmart.inter.GetVolume;
import com.quavidex.btxinsmart.inter.OnPlayStatusListener;
import com.quavidex.btxinsmart.inter.PariedBox;
import com.quavidex.btxinsmart.inter.RadioCurrencePlayFrequence;
import com.quavidex.btxinsmart.inter.RadioCurrenceSearchFrequence;
import com.quavidex.btxinsmart.inter.RadioCurrentFrequencyListener;
import com.quavidex.btxinsmart.inter.SetConnectDeputyBox;
import com.quavidex.btxinsmart.service.PlayService;
import com.quavidex.btxinsmart.utils.Constants;
import com.quavidex.btxinsmart.utils.SqlUtil;
import com.quavidex.btxinsmart.utils.ToastUI;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.intf.MtopSetting;

import org.json.JSONException;

public class CSmartApplication extends Application implements DeviceController {
    private static final String TAG = "CSmartApplication";
    /**
     * Holds null until onCreate assigns it, so getInstance returns null before the application is
     * created.
     */
    private static CSmartApplication mInstance;
    /**
     * Null until onServiceConnected runs and null again after onServiceDisconnected, so callers
     * must check it or wait for ACTION_BINDER_SUC.
     */
    private PlayService.IBinDer mBinder;

    public ArrayList<PackageInfo> getListInstall() {
        return listInstall;
    }

    public void setListInstall(ArrayList<PackageInfo> listInstall) {
        this.listInstall = listInstall;
        // Replaces the list reference and then broadcasts ACTION_UPDATE_APP, so receivers can
        // re-read the new list through getListInstall.
        sendBroadcast(new Intent(Constants.ACTION_UPDATE_APP));
    }

    private ArrayList<PackageInfo> listInstall = new ArrayList<>();
    /**
     * Kept in order of the most recent addActivity call, because adding an activity that is
     * already present moves it to the end.
     */
    private List<Activity> activities = new ArrayList<>();

    /**
     * Refreshes mDeviceInfo from SqlUtil on every call, but broadcasts only on the false-to-true
     * change of hasDevice, so a second add for another device sends no new ACTION_UPDATE_DEVICE.
     */
    public synchronized void addDevice(String device) {
        mDeviceInfo = SqlUtil.queryDevice(device);
        if (!hasDevice) setHasDevice(true);
    }

    /**
     * Ignores its argument and clears whatever device is current; the broadcast fires only when
     * hasDevice was true.
     */
    public synchronized void removeDevice(String device) {
        mDeviceInfo = null;
        if (hasDevice) setHasDevice(false);
    }

    public List<Activity> getActivities() {
        return activities;
    }

    public void setActivities(List<Activity> activities) {
        this.activities = activities;
    }

    public static synchronized CSmartApplication getInstance() {
        return mInstance;
    }

    public PlayService.IBinDer getmBinder() {
        return mBinder;
    }

    /**
     * Broadcasts ACTION_UPDATE_DEVICE on every call, even when the value does not change;
     * addDevice and removeDevice guard against that, but the Bluetooth receiver calls it directly.
     */
    public void setHasDevice(boolean hasDevice) {
        this.hasDevice = hasDevice;
        sendBroadcast(new Intent(Constants.ACTION_UPDATE_DEVICE));
    }


    public boolean getHasDevice() {
        return hasDevice;
    }


    private boolean hasDevice = false;
    private boolean cloudMusic = false;

    public void setCloudMusic(boolean cloudMusic) {
        this.cloudMusic = cloudMusic;
    }

    public boolean getCloudMusic() {
        return cloudMusic;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        log("onCreate");
        // getInstance returns null until this assignment runs.
        mInstance = this;
        initBC();
        initAlinkSDK();
        initImageLoader(this);
        BleManager.init(this);
        registReceiver();
        // Binding is asynchronous, so mBinder is still null when onCreate returns.
        bindPlayService();
        mController = this;
        UPDATE_IS_UPDATE = true;
    }

    private boolean serviceSuc = false;

    public void bindPlayService() {
        Intent bindIntent = new Intent(this, PlayService.class);
        // bindService returns false when the service cannot be bound; serviceSuc records this so
        // that unBindPlayService only unbinds a connection that was actually bound, because
        // unbindService throws IllegalArgumentException for an unknown connection.
        serviceSuc = this.bindService(bindIntent, onPlayCon, BIND_AUTO_CREATE);
        if (!serviceSuc) {
            ToastUI.showShort(R.string.bindservice_error);
        }
    }

    public void unBindPlayService() {
        if (serviceSuc) {
            this.unbindService(onPlayCon);
        }
    }

    private ServiceConnection onPlayCon = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The cast only succeeds when PlayService's onBind returns its IBinDer; the broadcast
            // afterwards tells waiting components that getmBinder is now usable.
            mBinder = (PlayService.IBinDer) rawBinder;
            log("onServiceConnected");
            CSmartApplication.this.sendBroadcast(new Intent(Constants.ACTION_BINDER_SUC));
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            // Called when the service process is lost; with BIND_AUTO_CREATE the binding stays
            // registered, so onServiceConnected may run again and reset mBinder.
            mBinder = null;
            log("onServiceDisconnected");
        }
    };

    /**
     * 初始化阿里百川
     */
    private void initBC() {
        // The environment is set before asyncInit so that init uses it; the init result is only
        // logged, so a failure does not stop the application from starting.
        AlibcTradeSDK.setEnvironment(AlibcContext.Environment.ONLINE);
        // SDK初始化
        AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                log("init succ");
            }

            @Override
            public void onFailure(int code, String msg) {
                log(" init fail,i=" + code + ", s=" + msg);
            }
        });
    }

    private void initAlinkSDK() {
        AlinkSDK.setLogLevel((byte) 1);
        CustomLoginBusiness loginBusiness = CustomLoginBusiness.getInstance();
        IAlinkLoginCallback loginCallback = new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int code, String msg) {
            }


        };
        // The login business is initialised first because AlinkSDK.init below takes it as its
        // login provider.
        loginBusiness.init(getApplicationContext(), loginCallback);
        MtopSetting.setAppKeyIndex(0, 2);
        /*初始化sdk入口*/
        AlinkSDK.setEnv(this, ALinkConfigure.alinkEnv);
        AlinkSDK.init(this, "YOUR_ALINK_APP_KEY", loginBusiness);
    }


    private RequestQueue mRequestQueue;

    /**
     * Created on first use with the application context, so the queue does not keep a single
     * Activity alive.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Returns true when the active network is connected or still connecting, and false when there
     * is no active network at all.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        if (info != null && info.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Offline is reported as a JSONException before anything is queued, so callers must catch it.
     * The request carries the caller's tag (TAG when it is empty), so cancelPendingRequests(tag) cancels it.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) throws JSONException {
        if (!isNetworkConnected()) {
            throw new JSONException("Network Exception");
        }
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        // Allows 30000 ms for the first attempt and one retry; Volley grows the timeout by timeout
        // times multiplier, so the retry gets 30000 + 30000 * 1.0 = 60000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));
        getRequestQueue().add(req);
    }

    /**
     * Performs no network check and keeps Volley's default retry policy; the tag is always TAG, so
     * cancelPendingRequests() cancels these requests.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests() {
        if (mRequestQueue != null) {
            // Cancels requests tagged TAG, which covers every request from the one-argument
            // overload and those from the tagged overload when the tag was empty; if no queue
            // exists yet there is nothing to cancel.
            mRequestQueue.cancelAll(TAG);
        }
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    //初始化图片加载工具类
    @SuppressWarnings("deprecation")
    private void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, Constants.IMAGE_CACHE_PATH);
        // Uses three loader threads at priority NORM_PRIORITY - 2 = 3 and LIFO order, so the most
        // recently requested images load first; only one size per image is kept in memory, and the
        // disk cache under IMAGE_CACHE_PATH has no size limit.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2).tasksProcessingOrder(QueueProcessingType.LIFO).denyCacheImageMultipleSizesInMemory()
                .discCache(new UnlimitedDiscCache(cacheDir)).build();

        ImageLoader.getInstance().init(config);
    }

    public void addActivity(Activity activity) {
        // The null check matters because setActivities can install null.
        if (activities != null) {
            // Removing before adding prevents duplicates and moves a re-added activity to the end.
            if (activities.contains(activity)) {
                activities.remove(activity);
            }
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (activities != null) {
            if (activities.contains(activity)) {
                activities.remove(activity);
            }
        }
    }

    public void finishActivity() {
        // finish only requests closing and the activity is destroyed later, so the list does not
        // shrink while this loop runs.
        for (int i = 0; i < activities.size(); i++) {
            activities.get(i).finish();
        }
    }

    private void log(String msg) {
        Log.e("CSmartApplication", msg);
    }

    private class CSmartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_STATE_CHANGED is registered in registReceiver, so only that case is
            // handled.
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra gives 0, which matches no case, so nothing happens.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_OFF:
                            // Only turning Bluetooth off clears the flag; turning it back on does
                            // not restore it, so a device has to be added again through addDevice.
                            setHasDevice(false);
                            break;
                    }

                    break;
            }
        }

    }


    private void registReceiver() {
        // Registered once from onCreate, so it receives Bluetooth state changes for as long as the
        // process runs.
        CSmartReceiver mReceiver = new CSmartReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, filter);
    }


    /**
     * Set to this object in onCreate, so getController returns the same registry that stores the
     * listeners below.
     */
    private DeviceController mController;
    private RadioCurrencePlayFrequence mRadioCurrencePlayFrequence;
    private RadioCurrenceSearchFrequence mRadioCurrenceSearchFrequence;
    private GetVolume mGetVolume;
    private GetEqMode mGetEqMode;
    private RadioCurrentFrequencyListener mRadioCurrentFrequencyListener;
    private GetChannle mGetChannle;
    private GetBoxMode mGetBoxMode;
    private GetDeviceVersion mGetDeviceVersion;
    private PariedBox mPariedBox;
    private OnPlayStatusListener mPlaystatus;
    private SetConnectDeputyBox mSetConnectDeputyBox;
    /**
     * Stays true until getPariedBox supplies a value together with its listener.
     */
    private boolean firstCheck = true;

    /**
     * Each registration replaces the previous listener of that kind, so only one is held per kind,
     * and passing null clears it.
     */
    @Override
    public void onGetChannle(GetChannle getChannle) {
        this.mGetChannle = getChannle;
    }

    @Override
    public void getPariedBox(PariedBox pariedBox, boolean firstCheck) {
        this.mPariedBox = pariedBox;
        this.firstCheck = firstCheck;
    }

    @Override
    public void onGetVolume(GetVolume getVolume) {
        this.mGetVolume = getVolume;
    }

    @Override
    public void onGetEqMode(GetEqMode getEqMode) {
        this.mGetEqMode = getEqMode;
    }

    @Override
    public void onRadioCurrentFrequency(RadioCurrentFrequencyListener radioCurrentFrequencyListener) {
        this.mRadioCurrentFrequencyListener = radioCurrentFrequencyListener;
    }

    @Override
    public void onRadioCurrenceSearchFrequence(RadioCurrenceSearchFrequence radioCurrenceSearchFrequence) {
        this.mRadioCurrenceSearchFrequence = radioCurrenceSearchFrequence;
    }

    @Override
    public void onRadioCurrencePlayFrequence(RadioCurrencePlayFrequence radioCurrencePlayFrequence) {
        this.mRadioCurrencePlayFrequence = radioCurrencePlayFrequence;
    }

    @Override
    public void onGetBoxMode(GetBoxMode getBoxMode) {
        this.mGetBoxMode = getBoxMode;
    }

    @Override
    public void onGetDeviceVersion(GetDeviceVersion getDeviceVersion) {
        this.mGetDeviceVersion = getDeviceVersion;
    }

    @Override
    public void onPlayStatus(OnPlayStatusListener playStatusListener) {
        this.mPlaystatus = playStatusListener;
    }

    @Override
    public void onSetConnectDeputyBox(SetConnectDeputyBox addOnSetConnectDeputyBoxListener) {
        this.mSetConnectDeputyBox = addOnSetConnectDeputyBoxListener;
    }

    /**
     * These getters return null for any kind whose listener has not been registered yet.
     */
    public GetChannle getChannleListener() {
        return mGetChannle;
    }

    public PariedBox getPariedBoxListener() {
        return mPariedBox;
    }

    public boolean isFirstCheck() {
        return firstCheck;
    }

    public GetVolume getVolumeListener() {
        return mGetVolume;
    }

    public GetEqMode getEqModeListener() {
        return mGetEqMode;
    }

    public RadioCurrentFrequencyListener getRadioCurrentFrequencyListener() {
        return mRadioCurrentFrequencyListener;
    }

    public RadioCurrenceSearchFrequence getRadioCurrenceSearchFrequenceListener() {
        return mRadioCurrenceSearchFrequence;
    }

    public RadioCurrencePlayFrequence getRadioCurrencePlayFrequenceListener() {
        return mRadioCurrencePlayFrequence;
    }

    public GetBoxMode getBoxModeListener() {
        return mGetBoxMode;
    }

    public GetDeviceVersion getDeviceVersionListener() {
        return mGetDeviceVersion;
    }

    public OnPlayStatusListener getPlayStatusListener() {
        return mPlaystatus;
    }

    public SetConnectDeputyBox getSetConnectDeputyBoxListener() {
        return mSetConnectDeputyBox;
    }

    private String deviceId;

    /**
     * Returns the stored id in both branches; when it is null or empty, a permission-error toast
     * is shown as well, so callers still receive that null or empty value.
     */
    public String getDeviceId_2() {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        } else {
            ToastUI.showShort(R.string.request_rermissions_error);
            return deviceId;
        }
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isUPDATE_IS_UPDATE() {
        return UPDATE_IS_UPDATE;
    }

    public void setUPDATE_IS_UPDATE(boolean UPDATE_IS_UPDATE) {
        this.UPDATE_IS_UPDATE = UPDATE_IS_UPDATE;
    }

    /**
     * Set to true in onCreate and onTerminate; only setUPDATE_IS_UPDATE can make it false.
     */
    private boolean UPDATE_IS_UPDATE = true;

    /**
     * Filled from SqlUtil by addDevice and cleared by removeDevice.
     */
    private DeviceInfo mDeviceInfo = null;

    public DeviceController getController() {
        return mController;
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, so on real devices the reset in
        // onCreate is the one that takes effect.
        UPDATE_IS_UPDATE = true;
        super.onTerminate();

    }


}
