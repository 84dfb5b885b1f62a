/*
 * Voice-command controller, kept as a single shared instance, for a Bluetooth speaker. It watches
 * Bluetooth and wired-headset connections and plays start, end and error prompts. It routes the
 * microphone over Bluetooth SCO, runs a cloud speech recognizer and hands results to ALinkManager
 * and an optional listener. All steps of a recognition round and of connect or disconnect handling
 * are posted as messages to TaskHandler on one background HandlerThread, so they run one at a time
 * in posting order. Broadcasts, profile proxies and recognizer callbacks post those messages, and
 * state such as mIsStartRecognize and mRecognizeType carries across them. initSpeech must run
 * before operaSpeech, and destroySpeech tears everything down.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.page.soundbox.bluetooth.SpeechService;
import com.aliyun.alink.page.soundbox.bluetooth.tools.CommonHandler;
import com.aliyun.alink.page.soundbox.bluetooth.tools.LogUtils;
import com.aliyun.alink.page.soundbox.bluetooth.tools.SpeechTools;
import com.aliyun.alink.pal.business.ALinkManager;
import com.quavidex.btxinsmart.aliyun.SpeechIntentReceiver;
import com.taobao.speech.asr.MRecognizer;
import com.taobao.speech.asr.RecParams;
import com.taobao.speech.asr.RecognizeListener;
import com.taobao.speech.asr.StageListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc: 语音能里
 */
public class SpeechManager implements CommonHandler.MessageHandler {
    private static final String DOMAIN_MUSIC = "music";
    private static final String DOMAIN_SMART_HOME = "smarthome";
    private static final String STATE_MUSIC_START = "0"; // 播放开始
    private static final String STATE_MUSIC_PAUSE = "1"; // 播放暂停
    // 语音识别 蓝牙 配置字符串
    public static final String MODE_BLUETOOTH = "ALINKTEST_ENTERTAINMENT_ATALK_RTOS_TEST";

    /**
     * Log tag used by every LogUtils.debug call in this class except the music-event log inside
     * initSpeech.
     */
    public static final String TAG = "pal_bluetooth";

    /**
     * Callbacks to the embedding UI; they are invoked from the background handler thread, from
     * recognizer callbacks or from ALinkManager relays, not necessarily on the main thread.
     */
    public interface onDeviceEventListener {
        /**
         * Called by handleHeadsetConnected with the connected device's name and hardware address,
         * only when the device object is non-null.
         */
        void onReceiveDeviceMac(String deviceName, String mac);

        void onReceiveDeviceUUID(String uuid);

        /**
         * Relayed unchanged from ALinkManager's own listener, set in initSpeech.
         */
        void onMusicInfo(int statusCode, String result);

        void onMusicEvent(int what, int extra);

        /**
         * Receives the recognizer's errorCode and raw response for each final result, before the
         * outcome is classified into mRecognizeType.
         */
        void onRecognizeResult(int status, String recMsg);

        /**
         * Receives Constant.STATUS_BLE_CONNECT before a connect is handled and
         * Constant.STATUS_BLE_DISCONNECT after a disconnect is handled.
         */
        void onBluetoothStatus(int what);
    }


    /**
     * May be null; every call site checks it before use.
     */
    private onDeviceEventListener mDeviceEventListener;

    /**
     * Holder class: INSTANCE is built by class initialisation on the first getInstance call, which
     * the JVM runs once even when threads race.
     */
    private static class SingletonHolder {
        public static final SpeechManager INSTANCE = new SpeechManager();
    }

    /**
     * Message codes handled by TaskHandler. sendReceiverMsg also reuses MSG_STOP_SPEECH as the
     * what of the message it sends to the service messenger.
     */
    private static final int MSG_START_SPEECH = 101;
    private static final int MSG_STOP_SPEECH = 102;
    private static final int MSG_START_RECOGNIZE = 103;
    private static final int MSG_STOP_RECOGNIZE = 104;
    private static final int MSG_CHECK_BLUETOOTH_STATE = 105;
    private static final int MSG_CONNECT_BLUETOOTH = 106;
    private static final int MSG_GET_RECOGNIZE_RESULT = 107;
    private static final int MSG_DELAY_STOP_SPEECH = 108;
    private static final int MSG_RECEIVE_REC_RESULT = 109;
    private static final int MSG_DISCONNECT_BLUETOOTH = 110;
    private static final int MSG_SHOW_NETWORK_BAD = 111;
    // bluetooth connect status
    private static final int TYPE_CONNECT_AFTER_START = 401;
    /**
     * Connect types carried in arg1 of MSG_CONNECT_BLUETOOTH. AFTER_START comes from a broadcast
     * and makes handleHeadsetConnected re-run registerBluetoothConnectListener. BEFORE_START comes
     * from that proxy lookup and only reports the MAC, so the lookup does not call itself again.
     */
    private static final int TYPE_CONNECT_BEFORE_START = 402;

    private static final int MAX_DELAY_STOP_SPEECH_TIME = 6000; // 6000 毫秒
    /**
     * Armed by onStartRecording: if no final result clears it within 20000 ms,
     * MSG_SHOW_NETWORK_BAD cancels the round and plays the network prompt.
     */
    private static final int MAX_SHOW_NETWORK_BAD_TIME = 20000; // 20秒钟没有结果提示没有网络

    /**
     * Built lazily by startMRecognizer through initMRecognizer; destroyBlueDeviceState nulls it so
     * the next round rebuilds it with current tuning values and tokens.
     */
    private MRecognizer mMRecognizer;
    private MyRecognizeListener mRecognizeListener;
    private MyStageListener mStageListener;

    /**
     * Plays the prompts; created in initSpeech and nulled by destroyBlueDeviceState, after which
     * the result and network-bad cases skip their prompts.
     */
    private MediaManager mMediaManager;
    private Context mContext;

    /**
     * Main-looper handler whose callback is this class's handleMessage.
     */
    private CommonHandler mHandler;
    /**
     * Background handler that serialises every speech and Bluetooth step. It is null until
     * initSpeech, which is why the public entry points and callbacks check it before posting.
     */
    private TaskHandler mThreadHandler;
    private HandlerThread mHandlerThread;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Profile proxies filled by registerBluetoothConnectListener, closed by
     * unRegisterBluetoothConnectListener and cleared when the proxy service disconnects.
     */
    private BluetoothHeadset mBluetoothHeadset;
    private BluetoothA2dp mBluetoothA2dp;
    /**
     * -1 when no audio profile is connected, otherwise BluetoothProfile.A2DP or HEADSET. It is
     * written by isBluetoothDeviceConnected and the broadcast receiver, and it selects which proxy
     * is requested.
     */
    private int mBluetoothProfileType;

    /**
     * Set while the service connection is bound; sendReceiverMsg silently drops messages while it
     * is null.
     */
    private Messenger mServiceMessenger;

    private String mPlayState;
    private int mCurrentVolume;

    private AudioManager mAudioManager;
    /**
     * Media-button receiver component registered in initSpeech and unregistered in destroySpeech,
     * which needs it before it is nulled.
     */
    private ComponentName mComponentName;

    /**
     * True from startBlueSco until MSG_GET_RECOGNIZE_RESULT or MSG_SHOW_NETWORK_BAD. operaSpeech
     * refuses to start a new round while it is set. It is volatile because public callers on other
     * threads read it.
     */
    private volatile boolean mIsStartRecognize;
    /**
     * Makes startSpeechService start SpeechService at most once until destroySpeech clears it.
     */
    private volatile boolean mSpeechServiceStart;

    /**
     * Outcome of the current round, kept in mRecognizeType. INIT is set at each start and again
     * after an error prompt. MSG_GET_RECOGNIZE_RESULT treats INIT and SUCCESS as normal and every
     * other value as an error.
     */
    private static final int TYPE_REC_INIT = 200;
    private static final int TYPE_REC_SUCCESS = 201;
    private static final int TYPE_REC_ERROR = 202;
    private static final int TYPE_REC_RECORD_ERROR = 203;
    private static final int TYPE_REC_VOL = 204;

    /**
     * Error outcomes derived from the bizCode in MSG_RECEIVE_REC_RESULT; each maps to its own
     * error prompt in MSG_GET_RECOGNIZE_RESULT.
     */
    private static final int TYPE_ERROR_NOT_FOUND = 205;
    private static final int TYPE_ERROR_NO_DATA = 206;
    private static final int TYPE_ERROR_SERVER_TIMEOUT = 207;

    private int mRecognizeType = TYPE_REC_INIT;

    private boolean mIsRec;

    /**
     * Set before a network-bad cancel so that any later recognizer callback for that round is
     * ignored; startMRecognizer resets it to false.
     */
    private boolean mIsCancel;

    // 静音的最大时长
    private int mMaxStallTime = 5000;

    // 语音的最短长度，小于这个值，自动取消识别
    private int mMinRecordTime = 10000;

    // 音量阈值，小于这个阈值的音量都认为是静音
    private int mMinMuteValue = 2;

    // 音量变化的灵敏度，小于这个阈值的变化，被认为音量没变，累计达到mMaxStallTime，自动停止识别
    private int mMinVoiceValueInterval = 500;

    // 语音的最大超时
    private int mMaxRecordTime = 15000;

    /**
     * Runs each message code on mHandlerThread's looper, so prompt playback, SCO switching,
     * recognizer control and result handling never overlap with one another.
     */
    private class TaskHandler extends Handler {

        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Pauses ALink music and plays the start prompt. Only after the prompt completes
                // does it release the player, open SCO and start the recognizer, so the prompt
                // finishes before recording begins.
                case MSG_START_SPEECH:
                    ALinkManager.getInstance().pauseMusic();
                    mMediaManager.playBegin(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mMediaManager.release();
                            startBlueSco();
                            startMRecognizer();
                        }
                    });
                    break;

                // Posted by onStopRecognizing so the recognizer is stopped from this thread.
                case MSG_STOP_RECOGNIZE:
                    stopMRecognizer();
                    break;

                // Collapses any pending stop requests into one immediate MSG_STOP_SPEECH, and only
                // while a round is active.
                case MSG_DELAY_STOP_SPEECH:
                    if (mIsStartRecognize) {
                        if (mThreadHandler != null) {
                            mThreadHandler.removeMessages(MSG_DELAY_STOP_SPEECH);
                            mThreadHandler.removeMessages(MSG_STOP_SPEECH);
                            mThreadHandler.sendEmptyMessage(MSG_STOP_SPEECH);
                        }
                    }
                    break;

                // Posted by onStopRecording; stopBlueSco closes the SCO route once recording ends.
                case MSG_STOP_SPEECH:
                    stopBlueSco();
                    break;

                case MSG_START_RECOGNIZE:
                    startMRecognizer();
                    break;

                // Posted 200 ms after initSpeech or 1000 ms after checkBleStatus, and only while
                // ALink is not started.
                case MSG_CHECK_BLUETOOTH_STATE:
                    registerBluetoothConnectListener();
                    break;

                // arg1 is the connect type and obj is the device; the listener hears of the
                // connection before the device's MAC is reported.
                case MSG_CONNECT_BLUETOOTH:
                    if(mDeviceEventListener != null) {
                        mDeviceEventListener.onBluetoothStatus(Constant.STATUS_BLE_CONNECT);
                    }
                    handleHeadsetConnected(msg.arg1, (BluetoothDevice) msg.obj);
                    break;

                // Ends the round and plays the end prompt. For an error outcome it then chains the
                // mapped error prompt, resets to INIT and resumes music unless ALinkManager
                // reports isRecToPause.
                case MSG_GET_RECOGNIZE_RESULT:
                    mIsStartRecognize = false;
                    LogUtils.debug(TAG, "MSG_GET_RECOGNIZE_RESULT");
                    if (null != mMediaManager) {
                        // Normal covers INIT and SUCCESS. For example, recognizer errorCode 3
                        // leaves the INIT set by startMRecognizer, so only the end prompt plays.
                        if (TYPE_REC_ERROR != mRecognizeType && TYPE_ERROR_NO_DATA != mRecognizeType &&
                                TYPE_ERROR_NOT_FOUND != mRecognizeType && TYPE_ERROR_SERVER_TIMEOUT != mRecognizeType &&
                                TYPE_REC_RECORD_ERROR != mRecognizeType) {// 正常
                            mMediaManager.playOver(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mMediaManager.release();
                                }
                            });
                        } else {// 异常
                            mMediaManager.playOver(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mMediaManager.release();
                                    // Defaults to ERROR_8012 for any unlisted value. For example,
                                    // TYPE_REC_RECORD_ERROR (errorCode 2) selects
                                    // ERROR_RECORD_ERROR, and NO_DATA shares ERROR_8012 with
                                    // REC_ERROR.
                                    int type = MediaManager.ERROR_8012;
                                    switch (mRecognizeType) {
                                        case TYPE_ERROR_NO_DATA:
                                        case TYPE_REC_ERROR:
                                            type = MediaManager.ERROR_8012;
                                            break;
                                        case TYPE_ERROR_NOT_FOUND:
                                            type = MediaManager.ERROR_8011;
                                            break;
                                        case TYPE_ERROR_SERVER_TIMEOUT:
                                            type = MediaManager.ERROR_8013;
                                            break;
                                        case TYPE_REC_RECORD_ERROR:
                                            type = MediaManager.ERROR_RECORD_ERROR;
                                            break;
                                    }
                                    mMediaManager.playError(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            mMediaManager.release();
                                            // The reset waits until the error prompt has finished,
                                            // so mRecognizeType keeps its error value while both
                                            // prompts play.
                                            mRecognizeType = TYPE_REC_INIT;
                                            if(!ALinkManager.getInstance().isRecToPause()) {
                                                ALinkManager.getInstance().startMusic(0);
                                            }
                                        }
                                    }, type);
                                }
                            });
                        }
                    }
                    break;

                case MSG_RECEIVE_REC_RESULT:
                    // Posted by onRecognizingResult just before MSG_GET_RECOGNIZE_RESULT. Because
                    // both are sent without delay to this queue, the type is updated here before
                    // the result case reads it. bizCode is examined only when receiveRecMsg
                    // returns false.
                    if (!ALinkManager.getInstance().receiveRecMsg((String) msg.obj)) {
                        // For example, bizCode 3026 gives NOT_FOUND, 1000 leaves the type
                        // unchanged and 8015 (no recognized text) gives NO_DATA.
                        if (8011 == msg.arg1 || 8012 == msg.arg1
                                || 8013 == msg.arg1 || 3026 == msg.arg1) {
                            mRecognizeType = TYPE_ERROR_NOT_FOUND;// 设备没有找到
                        } else if (1000 != msg.arg1) {
                            mRecognizeType = TYPE_ERROR_NO_DATA;// 没有返回数据
                        }
                    }
                    break;

                // Timeout path: it clears the round flag and sets mIsCancel before cancelling, so
                // callbacks caused by the cancel are ignored. It then plays the network-retry
                // prompt.
                case MSG_SHOW_NETWORK_BAD:
                    mIsStartRecognize = false;
                    if (null != mMediaManager) {
                        LogUtils.debug(TAG, "MSG_SHOW_NETWORK_BAD");
                        if(mMRecognizer != null) {
                            mIsCancel = true;
                            if(mMRecognizer.isStarted()) {
                                mMRecognizer.cancel();
                            }
                        }
                        mMediaManager.playError(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mMediaManager.release();
                            }
                        }, MediaManager.ERROR_NETWORK_RETRY);
                    }
                    break;

                // Releases prompt playback and stops ALink before telling the listener of the
                // disconnect.
                case MSG_DISCONNECT_BLUETOOTH:
                    handleHeadsetDisconnected();
                    if(mDeviceEventListener != null) {
                        mDeviceEventListener.onBluetoothStatus(Constant.STATUS_BLE_DISCONNECT);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    private SpeechManager() {

    }

    /**
     * The constructor runs on the first call and creates mMessenger's Handler with no explicit
     * Looper, so that first call must come from a thread that has a Looper.
     */
    public static SpeechManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Null before initSpeech and after destroySpeech; registerBluetoothConnectListener and
     * initMRecognizer rely on it.
     */
    public Context getContext() {
        return mContext;
    }

    public void setDeviceEventListener(onDeviceEventListener deviceEventListener) {
        mDeviceEventListener = deviceEventListener;
    }

    public boolean isStartRecognize() {
        return mIsStartRecognize;
    }

    /**
     * Runs on the main thread. It reads the adapter's current profile state rather than the
     * intent's state extra. CONNECTED posts a connect and DISCONNECTED posts a disconnect, while
     * intermediate states are ignored.
     */
    private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.debug(TAG, "headsetPlugReceiver onReceive: action " + action);
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {//蓝牙连接状态改变
                if (mBluetoothAdapter == null) {
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                }

                // A headset connect is delayed 3000 ms but an A2DP connect is not. Because
                // connectBluetoothDevice removes pending connects, an A2DP event 100 ms after a
                // headset event replaces the delayed one and runs at once.
                if (BluetoothAdapter.STATE_CONNECTED == mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {//蓝牙已经连接
                    LogUtils.debug(TAG, "headsetPlugReceiver onReceive: action 1" + action);
                    mBluetoothProfileType = BluetoothProfile.HEADSET;
                    // The extra may be missing; handleHeadsetConnected skips the MAC report for a
                    // null device.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    connectBluetoothDevice(device, TYPE_CONNECT_AFTER_START, 3000);

                } else if (mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothAdapter.STATE_DISCONNECTED) {//蓝牙断开连接
                    LogUtils.debug(TAG, "headsetPlugReceiver onReceive: action 2" + action);
                    if (mThreadHandler != null) {
                        // Removing first keeps at most one disconnect pending when several
                        // broadcasts arrive together.
                        mThreadHandler.removeMessages(MSG_DISCONNECT_BLUETOOTH);
                        mThreadHandler.sendEmptyMessage(MSG_DISCONNECT_BLUETOOTH);
                    }
                }
            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                if (mBluetoothAdapter == null) {
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                }

                if (BluetoothAdapter.STATE_CONNECTED == mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP)) {
                    LogUtils.debug(TAG, "headsetPlugReceiver onReceive: action 3" + action);
                    mBluetoothProfileType = BluetoothProfile.A2DP;
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    connectBluetoothDevice(device, TYPE_CONNECT_AFTER_START, 0);

                } else if (mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothAdapter.STATE_DISCONNECTED) {
                    LogUtils.debug(TAG, "headsetPlugReceiver onReceive: action 4" + action);
                    if (mThreadHandler != null) {
                        mThreadHandler.removeMessages(MSG_DISCONNECT_BLUETOOTH);
                        mThreadHandler.sendEmptyMessage(MSG_DISCONNECT_BLUETOOTH);
                    }
                }
            } else if (AudioManager.ACTION_HEADSET_PLUG.equals(action)) {
                // A wired headset unplug (state 0) is handled the same as a Bluetooth disconnect;
                // hasExtra keeps the 0 default from firing when the extra is absent.
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        LogUtils.debug(TAG, "headsetPlugReceiver onReceive: action 5" + action);
                        if (mThreadHandler != null) {
                            mThreadHandler.removeMessages(MSG_DISCONNECT_BLUETOOTH);
                            mThreadHandler.sendEmptyMessage(MSG_DISCONNECT_BLUETOOTH);
                        }
                    }
                }
            }
        }
    };

    /**
     * Holds the service's Messenger only while the binding is alive.
     */
    private ServiceConnection mSpeechServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mServiceMessenger = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mServiceMessenger = null;
        }
    };

    /**
     * Created together with the singleton; see getInstance for the Looper requirement.
     */
    private Messenger mMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 103) {
                super.handleMessage(msg);
            }
        }
    });

    /**
     * The handlers are created first because the receiver and ALink events registered next post to
     * mThreadHandler. It starts MusicPlaybackService and, unless ALink is already running,
     * schedules a Bluetooth check 200 ms later.
     */
    public void initSpeech(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        initHandler("speechManager");// 初始化handler
        ALinkManager.getInstance().setAudioManager(mAudioManager);
        mComponentName = new ComponentName(mContext, SpeechIntentReceiver.class);
        mAudioManager.registerMediaButtonEventReceiver(mComponentName);

        registerHeadsetPlugReceiver();

        mMediaManager = new MediaManager();

        Intent intent = new Intent(mContext, MusicPlaybackService.class);
        mContext.startService(intent);

        if (!ALinkManager.getInstance().isALinkStart() && mThreadHandler != null) {
            mThreadHandler.removeMessages(MSG_CHECK_BLUETOOTH_STATE);
            mThreadHandler.sendEmptyMessageDelayed(MSG_CHECK_BLUETOOTH_STATE, 200);
        }

        // Forwards ALink's UUID and music events to mDeviceEventListener when one is set.
        ALinkManager.getInstance().setDeviceEventListener(new ALinkManager.onDeviceEventListener() {
            @Override
            public void onReceiveDeviceUUID(String UUID) {
                if(mDeviceEventListener != null) {
                    mDeviceEventListener.onReceiveDeviceUUID(UUID);
                }
            }

            @Override
            public void onMusicEvent(int what, int extra) {
                LogUtils.debug("ALinkManager", "onMusicEvent : what " + what + " extra : " + extra);
                if(mDeviceEventListener != null) {
                    mDeviceEventListener.onMusicEvent(what, extra);
                }
            }

            @Override
            public void onMusicInfo(int statusCode, String musicInfo) {
                if(mDeviceEventListener != null) {
                    mDeviceEventListener.onMusicInfo(statusCode, musicInfo);
                }
            }

        });
    }

    /**
     * Removing the pending check first turns repeated calls into a single check 1000 ms after the
     * last one.
     */
    public void checkBleStatus() {
        if (!ALinkManager.getInstance().isALinkStart() && mThreadHandler != null) {
            mThreadHandler.removeMessages(MSG_CHECK_BLUETOOTH_STATE);
            mThreadHandler.sendEmptyMessageDelayed(MSG_CHECK_BLUETOOTH_STATE, 1000);
        }
    }

    /**
     * Drops references only. The next startMRecognizer builds a new recognizer, and a null
     * mMediaManager makes the result and timeout handlers skip their prompts.
     */
    public void destroyBlueDeviceState() {
        mBluetoothAdapter = null;
        mRecognizeListener = null;
        mStageListener = null;
        mMRecognizer = null;
        mMediaManager = null;
    }

    /**
     * Background-priority thread; its looper backs mThreadHandler for the life of the manager.
     */
    private void initHandler(String name) {
        mHandler = new CommonHandler(Looper.getMainLooper(), this);
        mHandlerThread =
                new HandlerThread(name, android.os.Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mThreadHandler = new TaskHandler(mHandlerThread.getLooper());
    }

    /**
     * Looper quit discards queued messages. mThreadHandler stays non-null afterwards, but messages
     * posted to a quit looper are not delivered.
     */
    private void cancelThreadHandler() {
        if (mHandlerThread != null && !mHandlerThread.isInterrupted()) {
            try {
                mHandlerThread.quit();
                mHandlerThread.interrupt();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onCancelled();
    }

    /**
     * Empty hook invoked last by cancelThreadHandler.
     */
    protected void onCancelled() {
    }


    /**
     * Prefers A2DP when both profiles are connected and returns -1 when the adapter is null or
     * neither is connected. It writes the result into mBluetoothProfileType as a side effect.
     */
    public int isBluetoothDeviceConnected(BluetoothAdapter adapter) {
        mBluetoothProfileType = -1;
        if (adapter != null) {
            int a2dpState = adapter.getProfileConnectionState(BluetoothProfile.A2DP);
            int headSetState = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            if (a2dpState == BluetoothA2dp.STATE_CONNECTED) {
                mBluetoothProfileType = BluetoothProfile.A2DP;
            } else if (headSetState == BluetoothHeadset.STATE_CONNECTED) {
                mBluetoothProfileType = BluetoothProfile.HEADSET;
            }
        }
        return mBluetoothProfileType;
    }

    /**
     * Closes whichever proxies are held but leaves the fields set; the proxy service disconnect
     * clears them.
     */
    private void unRegisterBluetoothConnectListener() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (mBluetoothHeadset != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
        }
        if (mBluetoothA2dp != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
        }
    }


    /**
     * Closes old proxies, then requests a proxy only for the profile isBluetoothDeviceConnected
     * picked, and does nothing if neither is connected. The callback reports the first connected
     * device with BEFORE_START, which does not re-enter this method.
     */
    private void registerBluetoothConnectListener() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        unRegisterBluetoothConnectListener();
        LogUtils.debug(TAG, "registerBluetoothConnectListener");
        if (-1 != isBluetoothDeviceConnected(mBluetoothAdapter)) {
            mBluetoothAdapter.getProfileProxy(SpeechManager.getInstance().getContext(), new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    LogUtils.debug(TAG, "registerBluetoothConnectListener profile ：" + profile);
                    switch (profile) {
                        case BluetoothProfile.HEADSET:
                            mBluetoothHeadset = (BluetoothHeadset) proxy;
                            LogUtils.debug(TAG, "registerBluetoothConnectListener HEADSET ：" + profile);
                            List<BluetoothDevice> headSetDevices = mBluetoothHeadset.getConnectedDevices();
                            // Uses only the first device still in CONNECTED state and stops there.
                            for (BluetoothDevice device : headSetDevices) {
                                if(BluetoothProfile.STATE_CONNECTED == mBluetoothHeadset.getConnectionState(device)) {
                                    connectBluetoothDevice(device, TYPE_CONNECT_BEFORE_START, 0);
                                    break;
                                }
                            }
                            break;

                        case BluetoothProfile.A2DP:
                            mBluetoothA2dp = (BluetoothA2dp) proxy;
                            List<BluetoothDevice> a2dpDevices = mBluetoothA2dp.getConnectedDevices();
                            LogUtils.debug(TAG, "registerBluetoothConnectListener A2DP ：" + profile);
                            for (BluetoothDevice device : a2dpDevices) {
                                if (BluetoothProfile.STATE_CONNECTED == mBluetoothA2dp.getConnectionState(device)) {
                                    connectBluetoothDevice(device, TYPE_CONNECT_BEFORE_START, 0);
                                    break;
                                }
                            }
                            break;

                        default:
                            break;
                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    LogUtils.debug(TAG, "registerBluetoothConnectListener onServiceDisconnected ：" + profile);
                    if (mThreadHandler != null) {
                        mThreadHandler.removeMessages(MSG_DISCONNECT_BLUETOOTH);
                        mThreadHandler.sendEmptyMessage(MSG_DISCONNECT_BLUETOOTH);
                    }
                    mBluetoothHeadset = null;
                    mBluetoothA2dp = null;
                }
            }, mBluetoothProfileType);
        }
    }


    /**
     * Starts SpeechService only where SpeechTools reports support. The flag is set before
     * startService so repeated calls do not start it again.
     */
    public void startSpeechService(Context context) {
        if (SpeechTools.isSupport() && !mSpeechServiceStart) {
            mSpeechServiceStart = true;
            Intent intent = new Intent(context, SpeechService.class);
            context.startService(intent);
        }
    }

    public boolean isNeedStart() {
        return !mSpeechServiceStart;
    }

    /**
     * Stores tuning values only; they take effect when initMRecognizer next builds a recognizer.
     */
    private void initRecParams(int maxStallTime, int minRecordTime, int minMuteValue,
                               int minVoiceValueInterval, int maxRecordTime) {

        mMaxStallTime = maxStallTime;
        mMinRecordTime = minRecordTime;
        mMinMuteValue = minMuteValue;
        mMinVoiceValueInterval = minVoiceValueInterval;
        mMaxRecordTime = maxRecordTime;
    }

    /**
     * Configures the recognizer library, then builds an instance whose listeners are this class's
     * inner listeners. It carries ALink's UUID and token plus a JSON context, points it at the
     * websocket host and applies the five recording thresholds.
     */
    private void initMRecognizer() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        mRecognizeListener = new MyRecognizeListener();
        mStageListener = new MyStageListener();
        // Context is a JSON object with one uuid key, or an empty string if building it throws.
        final String contextStr = getJsonToken(ALinkManager.getInstance().getUUID());
        String appKeys = "YOUR_APP_KEY";
        String[] appSecrets = new String[1];
        appSecrets[0] = "YOUR_APP_SECRET";
        MRecognizer.configure(getInstance().getContext(), "nlp", new String[]{appKeys}, appSecrets);
        MRecognizer.openLog(LogUtils.mIsOpenLog);
        MRecognizer.initWithAppKey(appKeys);
        RecParams params = new RecParams();
        params.mContext = mContext;
        params.mUUID = ALinkManager.getInstance().getUUID();
        // operaSpeech checks that this token is non-empty before a round can reach here.
        params.mToken = ALinkManager.getInstance().getToken();
        params.mContextStr = contextStr;
        params.mType = 102;
        params.mRecognizeListener = mRecognizeListener;
        params.mStageListener = mStageListener;
        mMRecognizer = MRecognizer.newInstance(params);
        mMRecognizer.setHost("mlabs.taobao.com:443/websocket");
        if (BluetoothProfile.A2DP == mBluetoothProfileType) {
            mMRecognizer.setMaxStallTime(mMaxStallTime);
            mMRecognizer.setMinRecordTime(mMinRecordTime);
            mMRecognizer.setMinMuteValue(mMinMuteValue);
            mMRecognizer.setMinVoiceValueInterval(mMinVoiceValueInterval);
            mMRecognizer.setMaxRecordTime(mMaxRecordTime);
        } else {
            mMRecognizer.setMaxStallTime(mMaxStallTime);
            mMRecognizer.setMinRecordTime(mMinRecordTime);
            mMRecognizer.setMinMuteValue(mMinMuteValue);
            mMRecognizer.setMinVoiceValueInterval(mMinVoiceValueInterval);
            mMRecognizer.setMaxRecordTime(mMaxRecordTime);
        }
    }


    /**
     * Requires a prior initSpeech because it dereferences mAudioManager and mContext without null
     * checks. The receiver is unregistered before mContext is cleared, and the handler thread is
     * quit after ALink stops.
     */
    public void destroySpeech() {
        LogUtils.debug(TAG, "destroySpeech ");
        mAudioManager.unregisterMediaButtonEventReceiver(mComponentName);
        ALinkManager.getInstance().setAudioManager(null);
        mComponentName = null;
        mAudioManager = null;
        unRegisterBluetoothConnectListener();
        destroyBlueDeviceState();
        unRegisterHeadsetPlugReceiver();
        ALinkManager.getInstance().stopALink();
        cancelThreadHandler();
        mContext = null;
        mSpeechServiceStart = false;
    }


    /**
     * Entry point for a voice round. It posts MSG_START_SPEECH only with a non-empty ALink token
     * and no active round.
     */
    public void operaSpeech() {
        LogUtils.debug(TAG, "operaSpeech ");
        if(!TextUtils.isEmpty(ALinkManager.getInstance().getToken())) {
            if(!mIsStartRecognize && mThreadHandler != null) {
                mThreadHandler.sendEmptyMessage(MSG_START_SPEECH);
            }
        }
    }

    /**
     * Marks the round active only when SCO is available off call. If it is not, the recognizer
     * still starts but the flag stays false, so stopBlueSco and MSG_DELAY_STOP_SPEECH then do
     * nothing.
     */
    private void startBlueSco() {
        LogUtils.debug(TAG, "startBlueSco mIsStartRecognize " + mIsStartRecognize);
        if (!mIsStartRecognize) {
            if (null != mAudioManager && mAudioManager.isBluetoothScoAvailableOffCall()) {
                mIsStartRecognize = true;
                // SCO is switched on only if it is not already on, and the audio mode is left at
                // normal.
                if (!mAudioManager.isBluetoothScoOn()) {
                    mAudioManager.setBluetoothScoOn(true);
                    mAudioManager.startBluetoothSco();
                    mAudioManager.setMode(AudioManager.MODE_NORMAL);
                }
            }
        }
    }

    /**
     * Resets the outcome and cancel flag and clears any pending network timeout. It cancels a
     * session still running so that start begins a fresh one.
     */
    private void startMRecognizer() {
        if (null == mMRecognizer) {
            initMRecognizer();
        }
        LogUtils.debug(TAG, "startMRecognizer");
        mRecognizeType = TYPE_REC_INIT;
        mIsCancel = false;
        if (mThreadHandler != null) {
            mThreadHandler.removeMessages(MSG_SHOW_NETWORK_BAD);
        }
        if(mMRecognizer.isStarted()) {
            mMRecognizer.cancel();
        }
        mIsRec = mMRecognizer.start();
    }

    private void stopMRecognizer() {
        LogUtils.debug(TAG, "stopMRecognizer ");
        if (mMRecognizer != null) {
            mMRecognizer.stop();
        }
    }

    /**
     * Acts only during an active round: it drops a pending recognizer start and, if SCO is on,
     * turns it off in reverse of startBlueSco. It leaves mIsStartRecognize for the result handler
     * to clear.
     */
    public void stopBlueSco() {
        LogUtils.debug(TAG, "stopBlueSco mIsStartRecognize : " + mIsStartRecognize);
        if(mIsStartRecognize) {
            if (null != mThreadHandler) {
                mThreadHandler.removeMessages(MSG_START_RECOGNIZE);
            }
            if (null != mAudioManager) {
                if (!mAudioManager.isBluetoothScoOn()) {
                    LogUtils.debug(TAG, "stopBlueSco isBluetoothScoOn : false ");
                } else {
                    mAudioManager.stopBluetoothSco();
                    mAudioManager.setBluetoothScoOn(false);
                    mAudioManager.setMode(AudioManager.MODE_NORMAL);
                }
            }
        }
    }


    /**
     * Replaces any pending connect message. A positive delay defers it, otherwise it is sent at
     * once, and it is dropped when the handler does not exist yet.
     */
    public void connectBluetoothDevice(BluetoothDevice bluetoothDevice, int type, int delay) {
        if (null != mThreadHandler) {
            mThreadHandler.removeMessages(MSG_CONNECT_BLUETOOTH);
            Message msg = new Message();
            msg.what = MSG_CONNECT_BLUETOOTH;
            msg.arg1 = type;
            msg.obj = bluetoothDevice;
            if(delay > 0) {
                mThreadHandler.sendMessageDelayed(msg, delay);
            } else {
                mThreadHandler.sendMessage(msg);
            }
        }
    }


    /**
     * Acts only on final results (finish "1") from a round that was not cancelled while ALink
     * runs. It notifies the listener, sets mRecognizeType from errorCode, and then posts the
     * result message.
     */
    class MyRecognizeListener implements RecognizeListener {

        @Override
        public void onRecognizingResult(int errorCode, RecognizedResult result) {
            if(!mIsCancel && result != null && ALinkManager.getInstance().isALinkStart() ) {
                if("1".equals(result.finish)) {
                    if (mDeviceEventListener != null) {
                        mDeviceEventListener.onRecognizeResult(errorCode, result.resp);
                    }
                    switch (errorCode) {
                        case 0:// 识别成功
                            mRecognizeType = TYPE_REC_SUCCESS;
                            try {
                                // A 403 status triggers a token refresh, but the result is still
                                // processed.
                                if ("403".equals(result.statusCode)) {// uuid_token过期
                                    ALinkManager.getInstance().updateASRToken();
                                }
                                // bizCode falls back to 8015 when it is empty or no text was
                                // recognized. A non-numeric bizCode makes parseInt throw, which
                                // yields TYPE_REC_ERROR and posts no MSG_RECEIVE_REC_RESULT.
                                int bizCode = 8015;// 没有返回
                                if (!TextUtils.isEmpty(result.bizCode)) {
                                    bizCode = Integer.parseInt(result.bizCode);
                                }
                                if (TextUtils.isEmpty(result.recognizedString)) {// 没有识别到结果
                                    bizCode = 8015;
                                }
                                if(mThreadHandler != null) {
                                    mThreadHandler.removeMessages(MSG_RECEIVE_REC_RESULT);
                                    Message msg = new Message();
                                    msg.what = MSG_RECEIVE_REC_RESULT;
                                    msg.obj = result.serviceData;
                                    msg.arg1 = bizCode;
                                    mThreadHandler.sendMessage(msg);
                                }
                            } catch (Exception e) {
                                mRecognizeType = TYPE_REC_ERROR;
                            }
                            break;
                        case 1:// 识别失败
                            mRecognizeType = TYPE_REC_ERROR;
                            break;
                        case 2:// 没有语音数据
                            mRecognizeType = TYPE_REC_RECORD_ERROR;
                            break;
                        // Leaves the type unchanged, normally INIT, so the round ends as normal.
                        case 3:
                            break;
                        case 4:
                            mRecognizeType = TYPE_REC_ERROR;
                            break;
                        default:
                            mRecognizeType = TYPE_REC_ERROR;
                            break;
                    }
                    // Posting the result also cancels the pending network timeout, so the 20 s
                    // error prompt does not follow a real result.
                    if(mThreadHandler != null && ALinkManager.getInstance().isALinkStart()) {
                        mThreadHandler.removeMessages(MSG_SHOW_NETWORK_BAD);
                        mThreadHandler.removeMessages(MSG_GET_RECOGNIZE_RESULT);
                        mThreadHandler.sendEmptyMessage(MSG_GET_RECOGNIZE_RESULT);
                    }
                }
            }
        }

        @Override
        public void onServiceStatChanged(boolean hasService, boolean isCloudService) {

        }
    }

    /**
     * Maps recognizer stages to handler messages: the end of recognizing stops the recognizer, the
     * start of recording arms the network timeout, and the end of recording closes SCO.
     */
    class MyStageListener extends StageListener {
        @Override
        public void onStartRecognizing(MRecognizer recognizer) {
            LogUtils.debug(TAG, "onStartRecognizing ");
        }

        @Override
        public void onStopRecognizing(MRecognizer recognizer) {
            LogUtils.debug(TAG, "onStopRecognizing ");
            if (mThreadHandler != null) {
                mThreadHandler.removeMessages(MSG_STOP_RECOGNIZE);
                mThreadHandler.sendEmptyMessage(MSG_STOP_RECOGNIZE);
            }
        }

        @Override
        public void onStartRecording(MRecognizer recognizer) {
            LogUtils.debug(TAG, "onStartRecording ");
            if(mThreadHandler != null) {
                mThreadHandler.removeMessages(MSG_SHOW_NETWORK_BAD);
                mThreadHandler.sendEmptyMessageDelayed(MSG_SHOW_NETWORK_BAD, MAX_SHOW_NETWORK_BAD_TIME);
            }
        }

        @Override
        public void onStopRecording(MRecognizer recognizer) {
            LogUtils.debug(TAG, "onStopRecording ");
            if (mThreadHandler != null) {
                mThreadHandler.removeMessages(MSG_STOP_SPEECH);
                mThreadHandler.sendEmptyMessage(MSG_STOP_SPEECH);
            }
        }

        @Override
        public void onStopRecording(byte[] data) {

        }

        @Override
        public void onVoiceVolume(int volume) {
        }
    }

    /**
     * Builds the recognizer context JSON; on any exception it returns the empty string.
     */
    private String getJsonToken(String uuid) {
        String contentStr = "";
        try {
            Map<String, Object> jsonMap = new HashMap<>();
            jsonMap.put("uuid", uuid);
            contentStr = new JSONObject(jsonMap).toJSONString();
        } catch (Exception e) {
        }
        return contentStr;
    }


    private boolean isBlueHeadSetEnable() {
        return null != mBluetoothAdapter && mBluetoothAdapter.isEnabled();
    }


    /**
     * True only for the listed major device class codes; a null device gives false.
     */
    public boolean isAudioBluetooth(BluetoothDevice device) {
        boolean isAudio = false; // 是否音响设备
        if (device != null) {
            int deviceCode = device.getBluetoothClass().getMajorDeviceClass();
            switch (deviceCode) {
                case 1024:
                case 1028:
                case 1032:
                case 1040:
                case 1044:
                case 1048:
                case 1052:
                case 1056:
                case 1060:
                case 1064:
                case 1068:
                case 1072:
                case 1076:
                case 1080:
                case 1084:
                case 1088:
                case 1096:
                    isAudio = true;
                    break;
                default:
                    break;
            }
        }
        return isAudio;
    }


    /**
     * Intent.ACTION_HEADSET_PLUG is the same action string as the AudioManager constant the
     * receiver checks.
     */
    private void registerHeadsetPlugReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        mContext.registerReceiver(headsetPlugReceiver, filter);
    }


    /**
     * Must follow registerHeadsetPlugReceiver, since unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private void unRegisterHeadsetPlugReceiver() {
        mContext.unregisterReceiver(headsetPlugReceiver);
    }

    /**
     * Clears ALink's Bluetooth listener before stopping ALink.
     */
    private void handleHeadsetDisconnected() {
        if(mMediaManager != null) {
            mMediaManager.release();
        }
        ALinkManager.getInstance().setBluetoothEventListener(null);
        ALinkManager.getInstance().stopALink();
    }

    /**
     * Only AFTER_START re-runs the proxy lookup. That lookup posts BEFORE_START connects, so one
     * broadcast leads to at most one extra lookup.
     */
    private void handleHeadsetConnected(int type, BluetoothDevice device) {
        if(mDeviceEventListener != null && device != null) {
            mDeviceEventListener.onReceiveDeviceMac(device.getName(), device.getAddress());
        }

        if(TYPE_CONNECT_AFTER_START == type) {
            registerBluetoothConnectListener();
        }
    }

    /**
     * Main-thread CommonHandler callback; no message code is handled here.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
    }


    /**
     * Sends msgWhat as arg1 of a MSG_STOP_SPEECH message to the bound service. It is dropped while
     * the service is unbound, and a RemoteException is only printed.
     */
    public void sendReceiverMsg(int msgWhat) {
        if(mServiceMessenger != null) {
            Message msg = new Message();
            msg.what = MSG_STOP_SPEECH;
            msg.arg1 = msgWhat;
            try {
                mServiceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }



}
