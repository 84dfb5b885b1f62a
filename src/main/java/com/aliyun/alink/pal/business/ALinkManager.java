/*
 * Bridges a native library loaded as alink_jni to Bluetooth sound-box features, as a process-wide
 * singleton that owns two HandlerThreads. A long-lived background thread runs the Bluetooth
 * socket, bonding, discovery, token-refresh and track-skip work. A per-session thread, created by
 * startALink(AlinkParams), runs the native start, stop, unregister, send and post calls, plus the
 * callback messages posted through onNativeCallback, onNativeGetDeviceStatus, sendALinkMsg and
 * postDeviceStatus. Both threads share one TaskHandler switch, so where a message runs depends
 * only on which handler it is posted to. After a session starts, onNativeALinkRegister and then
 * onNativeALinkStart must arrive in that order to create the BluetoothDeviceBusiness that links
 * device commands, music playback and the speech token.
 */
package com.aliyun.alink.pal.business;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.Process;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.mtop.AKMTopBusiness;
import com.aliyun.alink.business.mtop.IMTopRequest;
import com.aliyun.alink.business.mtop.MTopResponse;
import com.aliyun.alink.page.soundbox.bluetooth.mtop.MtopAlinkAppCoreDevicesGetbyuserRequest;
import com.aliyun.alink.page.soundbox.bluetooth.mtop.MtopAlinkAppCoreUserBinddeviceRequest;
import com.aliyun.alink.page.soundbox.bluetooth.mtop.MtopAlinkAppCoreUserUnbinddeviceRequest;
import com.aliyun.alink.page.soundbox.bluetooth.music.AlinkParams;
import com.aliyun.alink.page.soundbox.bluetooth.music.BluetoothDeviceBusiness;
import com.aliyun.alink.page.soundbox.bluetooth.music.MusicParam;
import com.aliyun.alink.page.soundbox.bluetooth.music.MusicPlaybackService;
import com.aliyun.alink.page.soundbox.bluetooth.tools.LogUtils;
import com.taobao.speech.asr.RecognizerManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ALinkManager {

    /**
     * Codes 101 to 105, 111 and 112 are posted to the session handler, and 106 to 110 and 113 to
     * 116 to the long-lived handler; posting one to the other handler still runs the same case,
     * but on the wrong thread.
     */
    private final static int MSG_START_ALINK = 101;
    private final static int MSG_STOP_ALINK = 102;
    private final static int MSG_UNREGISTER_ALINK = 103;
    private final static int MSG_SEND_MSG = 104;
    private final static int MSG_NATIVE_CALLBACK = 105;
    private final static int MSG_BLUETOOTH_CONNECT = 106;
    private final static int MSG_BLUETOOTH_DISCONNECT = 107;
    private final static int MSG_BLUETOOTH_CREATE_BOND = 108;
    private final static int MSG_DISCOVER_BLUETOOTH = 109;
    private final static int MSG_SET_BACK_DATA = 110;
    private final static int MSG_GET_DEVICE_STATUS = 111;
    private final static int MSG_POST_DEVICE_STATUS = 112;
    private final static int MSG_CANCEL_BLUETOOTH = 113;
    private final static int MSG_UPDATE_TOKEN = 114;
    private final static int MSG_MUSIC_PRE = 115;
    private final static int MSG_MUSIC_NEXT = 116;

    /**
     * Long-lived thread created by the constructor and never replaced, so mThreadHandler is set
     * before any public method can run.
     */
    private HandlerThread mHandlerThread;
    /**
     * Per-session thread; startALink(AlinkParams) replaces it and cancelStartALinkThread quits it
     * and sets it to null.
     */
    private HandlerThread mStartALinkHandlerThread;
    private TaskHandler mThreadHandler, mStartALinkThreadHandler;
    /**
     * Set and cleared only inside the START and STOP cases, so it pairs each start_alink with at
     * most one stop_alink.
     */
    private boolean mIsStart;
    /**
     * Caller-side flag: set by startALink(AlinkParams) before the session thread exists and
     * cleared by stopALink, so a second start is refused until a stop has been requested.
     */
    private boolean mIsALinkStart;
    /**
     * Written only in the connect and disconnect cases on the long-lived thread; isConnected and
     * isEquals read it from the caller's thread.
     */
    private BluetoothSocket bluetoothSocket;
    /**
     * Exists only between onNativeALinkStart and the STOP case; every user checks it for null, and
     * most read it once into a local first.
     */
    private BluetoothDeviceBusiness mBluetoothDeviceBusiness;

    private onBluetoothEventListener mBluetoothEventListener;

    private AudioManager mAudioManager;
    private MusicPlaybackService mMusicPlaybackService;

    private onDeviceEventListener mOnDeviceEventListener;
    private onALinkEventListener mALinkEventListener;

    /**
     * A LinkedHashMap, so iteration follows the order the keys are put in when the start
     * parameters are turned into JSON.
     */
    private Map<String, Object> mJsonMap = new LinkedHashMap<String, Object>();

    /**
     * Numbers each session thread's name; for example, the second session runs on
     * "startALinkThread2".
     */
    private int count;
    /**
     * Set by a register notification and consumed by the next start notification, so each register
     * lets at most one device start through.
     */
    private boolean mCanStartDevice;

    private String mUUID;
    private String mToken;

    /**
     * The holder class is initialized on the first getInstance call, and the JVM's
     * class-initialization lock makes that creation happen once.
     */
    private static class SingletonHolder {
        public static final ALinkManager INSTANCE = new ALinkManager();
    }

    public static ALinkManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    static {
        // Runs when the class loads, before any native method can be called; if the library is
        // missing, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("alink_jni");
    }

    private ALinkManager() {
        initHandler();
    }

    public void setAudioManager(AudioManager audioManager) {
        mAudioManager = audioManager;
    }

    public void setDeviceEventListener(onDeviceEventListener deviceEventListener) {
        mOnDeviceEventListener = deviceEventListener;
    }

    public void setMusicPlaybackService(MusicPlaybackService musicPlaybackService) {
        mMusicPlaybackService = musicPlaybackService;
    }

    public boolean isALinkStart() {
        return mIsALinkStart;
    }

    public void setALinkEventListener(onALinkEventListener linkEventListener) {
        this.mALinkEventListener = linkEventListener;
    }

    public String getUUID() {
        return mUUID;
    }

    public String getToken() {
        return mToken;
    }

    public void setBluetoothEventListener(onBluetoothEventListener bluetoothEventListener) {
        mBluetoothEventListener = bluetoothEventListener;
    }

    /**
     * One handler class serves both loopers; each case therefore touches shared fields from
     * whichever thread it was posted to.
     */
    private class TaskHandler extends Handler {
        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_ALINK:
                    // A repeated START while a session is already native-started is ignored rather
                    // than starting the native side twice.
                    if (!mIsStart) {
                        mIsStart = true;
                        start_alink((String) msg.obj);
                    }
                    break;
                case MSG_STOP_ALINK:
                    if (mIsStart) {
                        mIsStart = false;
                        // The player is stopped and dropped before stop_alink, so no device
                        // command reaches a business object after the native side has stopped.
                        if (mBluetoothDeviceBusiness != null) {
                            mBluetoothDeviceBusiness.stopALinkPlayer();
                            mBluetoothDeviceBusiness = null;
                        }
                        stop_alink();
                        // This runs on the session thread itself, and quit() then discards any
                        // messages still queued behind this STOP.
                        cancelStartALinkThread();
                    }
                    break;
                case MSG_UNREGISTER_ALINK:
                    unregister();
                    break;
                case MSG_SEND_MSG:
                    send_msg((String) msg.obj);
                    break;
                case MSG_BLUETOOTH_CONNECT:
                    BluetoothDevice btDev = (BluetoothDevice) msg.obj;
                    // A fixed default service UUID, replaced by the device's first advertised UUID
                    // when getUuids reports any.
                    UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                    ParcelUuid[] parcelUuid = btDev.getUuids();
                    if (parcelUuid != null && parcelUuid.length > 0) {
                        MY_UUID = parcelUuid[0].getUuid();
                    }
                    // A socket of an earlier connect is closed before a new one replaces it.
                    if (bluetoothSocket != null) {
                        try {
                            bluetoothSocket.close();
                        } catch (IOException e0) {
                        }
                    }
                    try {
                        bluetoothSocket = btDev.createRfcommSocketToServiceRecord(MY_UUID);
                        // An ongoing scan is cancelled before connect(), which blocks this thread
                        // until it connects or throws; the throw is routed to onConnectError.
                        if (!bluetoothSocket.isConnected()) {
                            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                            if (adapter.isDiscovering()) {
                                adapter.cancelDiscovery();
                            }
                            bluetoothSocket.connect();
                        }
                        if (mBluetoothEventListener != null) {
                            mBluetoothEventListener.onConnectComplete();
                        }
                    } catch (Exception e) {
                        // On any failure, the half-open socket is closed and cleared so
                        // isConnected and isEquals report no connection.
                        if (bluetoothSocket != null) {
                            try {
                                bluetoothSocket.close();
                            } catch (IOException e0) {
                            }
                            bluetoothSocket = null;
                        }
                        if (mBluetoothEventListener != null) {
                            mBluetoothEventListener.onConnectError();
                        }
                    }
                    break;
                case MSG_BLUETOOTH_DISCONNECT:
                    if (bluetoothSocket != null) {
                        try {
                            bluetoothSocket.close();
                            bluetoothSocket = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MSG_BLUETOOTH_CREATE_BOND:
                    BluetoothDevice createBondDevice = (BluetoothDevice) msg.obj;
                    try {
                        // createBond is called through reflection
                        Method creMethod = BluetoothDevice.class.getMethod("createBond");
                        creMethod.invoke(createBondDevice);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_DISCOVER_BLUETOOTH:
                    // Discovery is only started here; whatever it finds is not handled in this
                    // class.
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (adapter != null) {
                        boolean isOk = adapter.startDiscovery();
                        if (isOk) {

                        }
                    }
                    break;
                case MSG_NATIVE_CALLBACK:
                    // The business gets each command before the listener, and exceptions are
                    // caught so that one bad payload cannot end the session looper.
                    try {
                        if (mBluetoothDeviceBusiness != null) {
                            mBluetoothDeviceBusiness.receiveDeviceCommand((String) msg.obj);
                        }
                        if (mALinkEventListener != null) {
                            mALinkEventListener.onNativeCallback((String) msg.obj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_SET_BACK_DATA:
                    try {
                        // Bytes are decoded as UTF-8 before reaching the listener as a String.
                        String setBackInfo = new String((byte[]) msg.obj, "utf-8");
                        if (mALinkEventListener != null) {
                            mALinkEventListener.setBackData(setBackInfo);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_GET_DEVICE_STATUS:
                    // arg1 carries resp_id into getDeviceStatusInfo, and the business reports back
                    // through onDeviceStatusInfo with a respId that reaches post_device_data.
                    if (mBluetoothDeviceBusiness != null) {
                        mBluetoothDeviceBusiness.getDeviceStatusInfo((String) msg.obj, msg.arg1);
                    }
                    break;
                case MSG_POST_DEVICE_STATUS:
                    // A Message holds one object, so respId, params and target travel together in
                    // a MusicParam.
                    MusicParam musicParam = (MusicParam) msg.obj;
                    post_device_data(musicParam.mRespId, musicParam.mParams, musicParam.mTarget);
                    break;
                case MSG_CANCEL_BLUETOOTH:
                    BluetoothAdapter cancelBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (cancelBluetoothAdapter != null) {
                        if (cancelBluetoothAdapter.isDiscovering()) {
                            cancelBluetoothAdapter.cancelDiscovery();
                        }
                    }
                    break;
                case MSG_UPDATE_TOKEN:
                    // The token is cleared before the refresh, so getToken returns null until
                    // onReceivedToken stores a new one.
                    mToken = null;
                    // The field is read once: a stop on the session thread may null it meanwhile.
                    BluetoothDeviceBusiness tokenBusiness = mBluetoothDeviceBusiness;
                    if (tokenBusiness != null) {
                        tokenBusiness.updateToken();
                    }
                    break;
                case MSG_MUSIC_PRE:
                    BluetoothDeviceBusiness preBusiness = mBluetoothDeviceBusiness;
                    if (preBusiness != null) {
                        preBusiness.prePlay();
                    }
                    break;
                case MSG_MUSIC_NEXT:
                    BluetoothDeviceBusiness nextBusiness = mBluetoothDeviceBusiness;
                    if (nextBusiness != null) {
                        nextBusiness.nextPlay();
                    }
                    break;
            }
        }
    }

    /**
     * Hands raw bytes to the long-lived thread for decoding; no null check is needed because the
     * constructor always sets mThreadHandler.
     */
    public void alink_set_callback_j(byte[] data) {
        Message msg = new Message();
        msg.what = MSG_SET_BACK_DATA;
        msg.obj = data;
        mThreadHandler.sendMessage(msg);
    }

    /**
     * Dropped silently when no session thread has been created yet; otherwise it is queued behind
     * any pending START or SEND.
     */
    public void onNativeCallback(String data) {
        if (mStartALinkThreadHandler != null) {
            Message msg = new Message();
            msg.what = MSG_NATIVE_CALLBACK;
            msg.obj = data;
            mStartALinkThreadHandler.sendMessage(msg);
        }
    }

    /**
     * Queues a device-status request on the session thread, carrying target as the object and
     * resp_id in arg1.
     */
    public void onNativeGetDeviceStatus(String target, int resp_id) {
        if (mStartALinkThreadHandler != null) {
            Message msg = new Message();
            msg.what = MSG_GET_DEVICE_STATUS;
            msg.obj = target;
            msg.arg1 = resp_id;
            mStartALinkThreadHandler.sendMessage(msg);
        }
    }

    /**
     * Arms the next onNativeALinkStart; repeated registers simply leave the flag set.
     */
    public void onNativeALinkRegister(String uuid) {
        mCanStartDevice = true;
    }

    /**
     * Without a preceding register the uuid is ignored; with one, the uuid is stored and
     * announced, then the player is created before the cloud bind check runs.
     */
    public void onNativeALinkStart(String uuid) {
        if (mCanStartDevice) {
            mCanStartDevice = false;
            mUUID = uuid;
            if (mOnDeviceEventListener != null) {
                mOnDeviceEventListener.onReceiveDeviceUUID(uuid);
            }
            startALinkPlayer(uuid);
            checkDeviceStatus(uuid);
        }
    }

    public void destroyMusic() {
        if (mMusicPlaybackService != null) {
            mMusicPlaybackService.destroyMusic();
        }
    }

    /**
     * Local playback is paused and the business is told separately, so either side may be absent
     * without affecting the other.
     */
    public void pauseMusic() {
        if (mMusicPlaybackService != null) {
            mMusicPlaybackService.pauseMusic();
        }
        BluetoothDeviceBusiness business = mBluetoothDeviceBusiness;
        if (business != null) {
            business.sendPauseMusicMsg();
        }
    }

    /**
     * Local playback resumes only when the service reports it is paused, while the business is
     * always notified when present.
     */
    public void startMusic(int delayTime) {
        if (mMusicPlaybackService != null && mMusicPlaybackService.isPause()) {
            mMusicPlaybackService.startMusic(delayTime);
        }
        BluetoothDeviceBusiness business = mBluetoothDeviceBusiness;
        if (business != null) {
            business.sendStartMusicMsg();
        }
    }

    public boolean isPlaying() {
        boolean isPlaying = false;
        if (mMusicPlaybackService != null) {
            isPlaying = mMusicPlaybackService.isPlaying();
        }
        return isPlaying;
    }

    public void seekTo(int pos) {
        BluetoothDeviceBusiness business = mBluetoothDeviceBusiness;
        if (business != null) {
            business.seekTo(pos);
        }
    }

    /**
     * Pending requests are removed before a new one is queued, so three quick taps before the
     * thread runs cause a single prePlay.
     */
    public void preMusic() {
        if (mThreadHandler != null) {
            mThreadHandler.removeMessages(MSG_MUSIC_PRE);
            mThreadHandler.sendEmptyMessage(MSG_MUSIC_PRE);
        }
    }

    public void nextMusic() {
        if (mThreadHandler != null) {
            mThreadHandler.removeMessages(MSG_MUSIC_NEXT);
            mThreadHandler.sendEmptyMessage(MSG_MUSIC_NEXT);
        }
    }

    public boolean isRecToPause() {
        BluetoothDeviceBusiness business = mBluetoothDeviceBusiness;
        if (business != null) {
            return business.isRecToPause();
        }
        return false;
    }

    /**
     * Nothing happens unless a session is marked started and its handler exists; pending callbacks
     * and sends are removed so the STOP is not preceded by them.
     */
    public void stopALink() {
        if (mIsALinkStart) {
            if (mStartALinkThreadHandler != null) {
                mIsALinkStart = false;
                mStartALinkThreadHandler.removeMessages(MSG_NATIVE_CALLBACK);
                mStartALinkThreadHandler.removeMessages(MSG_SEND_MSG);
                mStartALinkThreadHandler.sendEmptyMessage(MSG_STOP_ALINK);
            }
        }
    }

    /**
     * Queued on the session thread behind any pending work; with no session thread created yet,
     * the call is dropped.
     */
    public void unRegisterALink() {
        if (mStartALinkThreadHandler != null) {
            mStartALinkThreadHandler.sendEmptyMessage(MSG_UNREGISTER_ALINK);
        }
    }

    /**
     * Creates the business only when none exists, so a second call with another uuid is ignored
     * until a STOP clears it.
     */
    public void startALinkPlayer(String uuid) {
        if (mBluetoothDeviceBusiness == null) {
            mBluetoothDeviceBusiness = new BluetoothDeviceBusiness();
            mBluetoothDeviceBusiness.setOnALinkEventListener(new BluetoothDeviceBusiness.onALinkStatusEventListener() {
                @Override
                public void sendMsg(String json) {
                    LogUtils.debug("ALinkManager", "sendMsg : json " + json);
                    sendALinkMsg(json);
                }

                @Override
                public void onDeviceStatusInfo(int respId, String params, String target) {
                    ALinkManager.this.postDeviceStatus(respId, params, target);
                }

                @Override
                public void onTTSUrlReceive() {

                }

                @Override
                public void onReceivedToken(int expire, String token) {
                    LogUtils.debug("ALinkManager", "onReceivedToken");
                    // The token is stored and handed to the speech recognizer before the refresh
                    // is scheduled.
                    mToken = token;
                    RecognizerManager.getInstance().setToken(mToken);
                    // sendEmptyMessageDelayed takes milliseconds, so an expire of 3600000
                    // refreshes after one hour; an expire of zero or less schedules no refresh.
                    if (mThreadHandler != null && expire > 0) {
                        mThreadHandler.sendEmptyMessageDelayed(MSG_UPDATE_TOKEN, expire);
                    }
                }
            });
            mBluetoothDeviceBusiness.setMusicPlayEventListener(new BluetoothDeviceBusiness.onMusicPlayEventListener() {
                @Override
                public void onMusicEvent(int what, int extra) {
                    if (mOnDeviceEventListener != null) {
                        mOnDeviceEventListener.onMusicEvent(what, extra);
                    }
                }

                @Override
                public void onMusicInfo(int statusCode, String musicInfo) {
                    if (mOnDeviceEventListener != null) {
                        mOnDeviceEventListener.onMusicInfo(statusCode, musicInfo);
                    }
                }
            });
            mBluetoothDeviceBusiness.setAudioManager(mAudioManager);
            mBluetoothDeviceBusiness.setMusicPlaybackService(mMusicPlaybackService);
            mBluetoothDeviceBusiness.startALinkPlayer(uuid);

        }
    }

    /**
     * Volume changes are ignored while no business exists.
     */
    public void updateMusicVol(int vol) {
        BluetoothDeviceBusiness business = mBluetoothDeviceBusiness;
        if (business != null) {
            business.setVolume(vol);
        }
    }

    /**
     * Requests an immediate refresh on the long-lived thread, independent of any refresh already
     * scheduled by onReceivedToken.
     */
    public void updateASRToken() {
        if (mThreadHandler != null) {
            mThreadHandler.sendEmptyMessage(MSG_UPDATE_TOKEN);
        }
    }

    public native int start_alink(String params);

    public native int stop_alink();

    public native int unregister();

    public native int send_msg(String msg);

    public native int post_device_data(int respId, String params, String target);

    private void initHandler() {
        mHandlerThread = new HandlerThread("jnitest", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mThreadHandler = new TaskHandler(mHandlerThread.getLooper());
    }

    /**
     * Queues the text for send_msg on the session thread; before a session exists, the text is
     * dropped.
     */
    public void sendALinkMsg(String msgStr) {
        if (mStartALinkThreadHandler != null) {
            Message msg = new Message();
            msg.what = MSG_SEND_MSG;
            msg.obj = msgStr;
            mStartALinkThreadHandler.sendMessage(msg);
        }
    }

    public void postDeviceStatus(int respId, String params, String target) {
        if (mStartALinkThreadHandler != null) {
            MusicParam musicParam = new MusicParam(respId, params, target);
            Message msg = new Message();
            msg.what = MSG_POST_DEVICE_STATUS;
            msg.obj = musicParam;
            mStartALinkThreadHandler.sendMessage(msg);
        }
    }

    /**
     * An earlier START still queued is removed, so only the latest parameters reach start_alink;
     * the caller must already have created the session handler.
     */
    private void startALink(String params) {
        mStartALinkThreadHandler.removeMessages(MSG_START_ALINK);
        Message msg = new Message();
        msg.what = MSG_START_ALINK;
        msg.obj = params;
        mStartALinkThreadHandler.sendMessage(msg);
    }

    /**
     * Ignored for null parameters or while a session is marked started; otherwise a fresh session
     * thread is built and the JSON start parameters are queued on it.
     */
    public void startALink(AlinkParams alinkParams) {
        if (alinkParams != null && !isALinkStart()) {
            count++;
            if (mStartALinkHandlerThread != null && !mStartALinkHandlerThread.isInterrupted()) {
                try {
                    // The old looper is quit safely and waited for before the new thread replaces
                    // it, so a stop still queued on the old thread runs first, and that stop
                    // cannot quit the new thread.
                    mStartALinkHandlerThread.quitSafely();
                    mStartALinkHandlerThread.interrupt();
                    mStartALinkHandlerThread.join();
                    mStartALinkHandlerThread = null;
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The flag is set before the new thread starts, so a concurrent second call sees the
            // session as started.
            mIsALinkStart = true;
            mStartALinkHandlerThread = new HandlerThread("startALinkThread" + count, Process.THREAD_PRIORITY_BACKGROUND);
            mStartALinkHandlerThread.start();
            mStartALinkThreadHandler = new TaskHandler(mStartALinkHandlerThread.getLooper());
            // Cleared so no value from an earlier session carries into this JSON.
            mJsonMap.clear();
            mJsonMap.put("DEV_NAME", alinkParams.devName);
            mJsonMap.put("DEV_CATEGORY", alinkParams.devCategory);
            mJsonMap.put("DEV_TYPE", alinkParams.devType);
            mJsonMap.put("DEV_MODEL", alinkParams.devModel);
            // The sandbox switch is always sent as the string "0".
            mJsonMap.put("SANDBOX", "0");
            mJsonMap.put("ALINK_KEY", alinkParams.alinkKey);
            mJsonMap.put("ALINK_SECRET", alinkParams.alinkSecret);
            mJsonMap.put("DEV_MANUFACTURE", alinkParams.devManufacture);
            mJsonMap.put("DEV_SN", alinkParams.sn);
            mJsonMap.put("DEV_MAC", alinkParams.mac);
            mJsonMap.put("DEV_CHIPID", "2D0044000F47333139373038");
            startALink(new JSONObject(mJsonMap).toJSONString());
        }
    }

    /**
     * Uses quit() rather than quitSafely(), so messages still pending on the session thread are
     * discarded; setting the field to null lets the next startALink skip the join.
     */
    private void cancelStartALinkThread() {
        if (mStartALinkHandlerThread != null && !mStartALinkHandlerThread.isInterrupted()) {
            try {
                mStartALinkHandlerThread.quit();
                mStartALinkHandlerThread.interrupt();
                mStartALinkHandlerThread = null;
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onCancelled();
    }

    private void onCancelled() {
    }

    /**
     * A null device is ignored; otherwise the blocking connect runs on the long-lived thread and
     * its outcome is reported through onBluetoothEventListener.
     */
    public void connect(BluetoothDevice btDev) {
        if (btDev != null) {
            Message msg = new Message();
            msg.what = MSG_BLUETOOTH_CONNECT;
            msg.obj = btDev;
            mThreadHandler.sendMessage(msg);
        }
    }

    public void createBond(BluetoothDevice btDev) {
        Message msg = new Message();
        msg.what = MSG_BLUETOOTH_CREATE_BOND;
        msg.obj = btDev;
        mThreadHandler.sendMessage(msg);
    }

    /**
     * True only while the socket from the last successful connect is still open and connected.
     */
    public boolean isConnected() {
        return bluetoothSocket != null && bluetoothSocket.isConnected();
    }

    /**
     * Compares the connected device's address with String.equals, so the address must match
     * exactly, including letter case.
     */
    public boolean isEquals(String address) {
        return bluetoothSocket != null && bluetoothSocket.getRemoteDevice() != null
                && bluetoothSocket.getRemoteDevice().getAddress().equals(address);
    }

    /**
     * Closing happens on the long-lived thread, so it runs after any connect that was queued
     * earlier.
     */
    public void disconnect() {
        mThreadHandler.sendEmptyMessage(MSG_BLUETOOTH_DISCONNECT);
    }

    public void discoveringDevices() {
        mThreadHandler.sendEmptyMessage(MSG_DISCOVER_BLUETOOTH);
    }

    /**
     * delayTime is in milliseconds, and the cancel only acts if a scan is still running when it
     * fires.
     */
    public void cancelFindDevices(int delayTime) {
        mThreadHandler.sendEmptyMessageDelayed(MSG_CANCEL_BLUETOOTH, delayTime);
    }

    /**
     * Returns false when no business exists; otherwise it returns what the business reports for
     * the recognized text.
     */
    public boolean receiveRecMsg(String recMsg) {
        boolean isHasTTS = false;
        BluetoothDeviceBusiness business = mBluetoothDeviceBusiness;
        if (business != null) {
            isHasTTS = business.receiveRecMsg(recMsg);
        }
        return isHasTTS;
    }

    public interface onDeviceEventListener {
        void onMusicEvent(int what, int extra);

        void onMusicInfo(int statusCode, String musicInfo);

        void onReceiveDeviceUUID(String uuid);
    }

    public interface onBluetoothEventListener {
        void onConnectComplete();

        void onConnectError();

        void onDisConnectComplete();
    }

    public interface onALinkEventListener {
        void onStartALinkEnd();

        void onStopALinkEnd();

        void onNativeCallback(String data);

        void setBackData(String data);
    }

    /**
     * Asks the cloud for the user's devices and binds this uuid when it is not among them;
     * failures and exceptions are ignored.
     */
    private void checkDeviceStatus(final String uuid) {
        MtopAlinkAppCoreDevicesGetbyuserRequest request = new MtopAlinkAppCoreDevicesGetbyuserRequest();
        AKMTopBusiness business = new AKMTopBusiness(new AKMTopBusiness.IListener() {
            @Override
            public void onSuccess(IMTopRequest imTopRequest, MTopResponse response) {
                try {
                    if (response == null) {
                        return;
                    }
                    // Only a response code of "1000" leads to a bind check; for example, with
                    // items having uuid "a" and "b", uuid "b" skips the bind while uuid "c"
                    // triggers bindDevice.
                    if ("1000".equals(response.data.code)) {
                        boolean needBind = true;
                        JSONArray dataArray = (JSONArray) response.data.data;
                        if (dataArray != null && dataArray.size() > 0) {
                            for (int i = 0; i < dataArray.size(); i++) {
                                JSONObject item = dataArray.getJSONObject(i);
                                String deviceUUID = item.getString("uuid");
                                // An empty uuid never matches, so needBind stays true and
                                // bindDevice is called with it.
                                if (!TextUtils.isEmpty(uuid) && uuid.equals(deviceUUID)) {
                                    needBind = false;
                                    break;
                                }
                            }
                        }
                        if (needBind) {
                            bindDevice(uuid);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailed(IMTopRequest imTopRequest, MTopResponse response) {
            }

            @Override
            public boolean needUISafety() {
                return true;
            }
        });
        business.request(request, null);
    }

    /**
     * Sends a bind request for the uuid, and its success or failure is not acted on here.
     */
    private void bindDevice(String uuid) {
        AKMTopBusiness business = new AKMTopBusiness();
        MtopAlinkAppCoreUserBinddeviceRequest request = new MtopAlinkAppCoreUserBinddeviceRequest();
        request.setUuid(uuid);
        business.setListener(new AKMTopBusiness.IListener() {
            @Override
            public void onSuccess(IMTopRequest imTopRequest, MTopResponse response) {
            }

            @Override
            public void onFailed(IMTopRequest imTopRequest, MTopResponse response) {
            }

            @Override
            public boolean needUISafety() {
                return true;
            }
        });
        business.request(request, null);
    }

    /**
     * Sends an unbind request for the uuid, and its success or failure is not acted on here.
     */
    public void unBindDevice(String uuid) {
        AKMTopBusiness business = new AKMTopBusiness();
        MtopAlinkAppCoreUserUnbinddeviceRequest request = new MtopAlinkAppCoreUserUnbinddeviceRequest();
        request.setUuid(uuid);
        business.setListener(new AKMTopBusiness.IListener() {
            @Override
            public void onSuccess(IMTopRequest imTopRequest, MTopResponse response) {
            }

            @Override
            public void onFailed(IMTopRequest imTopRequest, MTopResponse response) {
            }

            @Override
            public boolean needUISafety() {
                return true;
            }
        });
        business.request(request, null);
    }

}
