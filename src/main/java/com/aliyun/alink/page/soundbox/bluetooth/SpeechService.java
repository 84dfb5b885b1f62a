package com.aliyun.alink.page.soundbox.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.aliyun.alink.page.soundbox.bluetooth.music.AlinkParams;
import com.aliyun.alink.page.soundbox.bluetooth.music.Constant;
import com.aliyun.alink.page.soundbox.bluetooth.music.SpeechManager;
import com.aliyun.alink.page.soundbox.bluetooth.tools.LogUtils;
import com.aliyun.alink.pal.business.ALinkManager;
import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.alihttp.CloudInfo;
import com.quavidex.btxinsmart.alihttp.CurMusicInfo;
import com.quavidex.btxinsmart.bean.MusicInfo;
import com.quavidex.btxinsmart.utils.Constants;

/**
 * Runs the speaker's cloud side in the background (started by SpeechManager.startSpeechService).
 * It initialises speech, and when SpeechManager reports the connected speaker's MAC it starts the
 * ALink agent with it. Track reports of the session put the player in cloud mode, and the player's
 * binder then gives the screens that track.
 */
public class SpeechService extends Service {
    private static final String TAG = "SpeechService";

    // The speaker's model as the ALink cloud knows it: manufacturer, category, type and model.
    private static final String DEV_MANUFACTURE = "ALINKTEST";
    private static final String DEV_CATEGORY = "ENTERTAINMENT";
    private static final String DEV_TYPE = "ATALK";
    private static final String ALINK_KEY = "YOUR_ALINK_KEY";
    private static final String ALINK_SECRET = "YOUR_ALINK_SECRET";

    private final SpeechManager.onDeviceEventListener mDeviceEventListener = new SpeechManager.onDeviceEventListener() {
        @Override
        public void onReceiveDeviceMac(String deviceName, String mac) {
            LogUtils.debug(TAG, "onReceiveDeviceMac " + deviceName + " " + mac);
            if (!TextUtils.isEmpty(mac)) {
                ALinkManager.getInstance().startALink(createParams(deviceName, mac));
            }
        }

        @Override
        public void onReceiveDeviceUUID(String uuid) {
            LogUtils.debug(TAG, "onReceiveDeviceUUID " + uuid);
            // The session can come after the home has shown the speaker: the screens that need its
            // uuid (the Cloud tab's channel grid) look again.
            sendBroadcast(new Intent(Constants.ACTION_UPDATE_DEVICE));
        }

        @Override
        public void onMusicInfo(int statusCode, String result) {
            if (1000 == statusCode && result != null) {
                showCloudMusic(CurMusicInfo.getInfo(result));
            }
        }

        @Override
        public void onMusicEvent(int what, int extra) {
            // 105: the track's position in ms, each second while it plays; 101: a new one is ready.
            CSmartApplication app = CSmartApplication.getInstance();
            if ((105 == what || 101 == what) && app != null && app.getmBinder() != null) {
                app.getmBinder().setCloudPosition(extra);
            }
        }

        @Override
        public void onRecognizeResult(int status, String recMsg) {
            sendBroadcast(new Intent(Constants.ACTION_ANIM_STOP));
            if (recMsg != null) {
                showCloudMusic(CloudInfo.getInfo(recMsg));
            }
        }

        @Override
        public void onBluetoothStatus(int what) {
            LogUtils.debug(TAG, "onBluetoothStatus " + what);
            if (Constant.STATUS_BLE_DISCONNECT == what && CSmartApplication.getInstance() != null) {
                CSmartApplication.getInstance().setCloudMusic(false);
                sendBroadcast(new Intent(Constants.ACTION_UPDATE_GUI));
            }
        }
    };

    private void showCloudMusic(MusicInfo info) {
        if (info == null) {
            return;
        }
        CSmartApplication app = CSmartApplication.getInstance();
        if (app != null) {
            if (app.getmBinder() != null) {
                app.getmBinder().setCloudMusicInfo(info);
            }
            app.setCloudMusic(true);
        }
        sendBroadcast(new Intent(Constants.ACTION_UPDATE_GUI));
    }

    private static AlinkParams createParams(String deviceName, String mac) {
        AlinkParams params = new AlinkParams();
        params.devName = deviceName;
        params.devManufacture = DEV_MANUFACTURE;
        params.devCategory = DEV_CATEGORY;
        params.devType = DEV_TYPE;
        params.devModel = SpeechManager.MODE_BLUETOOTH;
        params.alinkKey = ALINK_KEY;
        params.alinkSecret = ALINK_SECRET;
        params.sn = mac.replace(":", "");
        params.mac = mac;
        return params;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SpeechManager.getInstance().setDeviceEventListener(mDeviceEventListener);
        SpeechManager.getInstance().initSpeech(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        SpeechManager.getInstance().setDeviceEventListener(null);
        SpeechManager.getInstance().destroySpeech();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started, not bound.
        return null;
    }
}
