package com.taobao.speech.asr;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the speech recognizer SDK (a cloud speech recognition and language service reached
 * over a websocket). No recording or recognition runs here: a round is played out on a thread of
 * its own, and what the user "said" is read at run time from system properties, which the start
 * and the tests set:
 * <ul>
 * <li>btxinsmart.asr.text: the recognized text; unset or empty means no voice was heard;</li>
 * <li>btxinsmart.asr.bizCode: the service's code for the answer (default "1000");</li>
 * <li>btxinsmart.asr.serviceData: the service's answer as JSON text (commandList,
 * serviceDataMap, ttsUrl).</li>
 * </ul>
 * start() reports recording, then recognizing, then answers the RecognizeListener once with finish
 * "1". stop() and cancel() end the round without an answer. Without a speech token the answer
 * carries statusCode "403", as the service answers an expired token.
 */
public class MRecognizer {
    private static final String TAG = "MRecognizer";

    public static final String PROPERTY_TEXT = "btxinsmart.asr.text";
    public static final String PROPERTY_BIZ_CODE = "btxinsmart.asr.bizCode";
    public static final String PROPERTY_SERVICE_DATA = "btxinsmart.asr.serviceData";

    private static final int RECORD_TIME = 300;
    private static final int RECOGNIZE_TIME = 200;

    private static boolean sLog;
    private static String sMode;

    private final RecParams mParams;
    private String mHost;

    /** A token for the running round, null when none runs; stop and cancel clear it. */
    private volatile Object mRound;

    private MRecognizer(RecParams params) {
        mParams = params;
    }

    public static void configure(Context context, String mode, String[] appKeys, String[] appSecrets) {
        sMode = mode;
    }

    public static void openLog(boolean open) {
        sLog = open;
    }

    /** The stand-in signs nothing, so it needs no such setting. */
    public static void initWithAppKey(String appKey) {
    }

    public static MRecognizer newInstance(RecParams params) {
        return new MRecognizer(params);
    }

    public void setHost(String host) {
        mHost = host;
    }

    /** This and the four setters below: the stand-in records nothing, so it needs no such setting. */
    public void setMaxStallTime(int maxStallTime) {
    }

    public void setMinRecordTime(int minRecordTime) {
    }

    public void setMinMuteValue(int minMuteValue) {
    }

    public void setMinVoiceValueInterval(int minVoiceValueInterval) {
    }

    public void setMaxRecordTime(int maxRecordTime) {
    }

    public boolean isStarted() {
        return mRound != null;
    }

    /**
     * Starts a round; false while one is running.
     */
    public synchronized boolean start() {
        if (mRound != null) {
            return false;
        }
        final Object round = new Object();
        mRound = round;
        log("start mode " + sMode + " host " + mHost);
        new Thread(new Runnable() {
            @Override
            public void run() {
                runRound(round);
            }
        }, "MRecognizer").start();
        return true;
    }

    public void stop() {
        endRound();
    }

    public void cancel() {
        endRound();
    }

    private synchronized void endRound() {
        mRound = null;
    }

    private synchronized boolean finishRound(Object round) {
        if (mRound != round) {
            return false;
        }
        mRound = null;
        return true;
    }

    private void runRound(Object round) {
        StageListener stage = mParams.mStageListener;
        if (stage != null) {
            stage.onStartRecording(this);
        }
        pause(RECORD_TIME);
        if (stage != null) {
            stage.onStopRecording(this);
            stage.onStopRecording(new byte[0]);
            stage.onStartRecognizing(this);
        }
        pause(RECOGNIZE_TIME);
        if (!finishRound(round)) {
            log("round ended without an answer");
            return;
        }
        RecognizeListener.RecognizedResult result = new RecognizeListener.RecognizedResult();
        String text = System.getProperty(PROPERTY_TEXT, "");
        int errorCode;
        result.finish = "1";
        result.statusCode = hasToken() ? "200" : "403";
        if (text.isEmpty()) {
            errorCode = 2;
            result.recognizedString = "";
        } else {
            errorCode = 0;
            result.recognizedString = text;
            result.bizCode = System.getProperty(PROPERTY_BIZ_CODE, "1000");
            result.serviceData = System.getProperty(PROPERTY_SERVICE_DATA);
        }
        result.resp = toJson(result);
        log("answer " + errorCode + " " + result.resp);
        if (mParams.mRecognizeListener != null) {
            mParams.mRecognizeListener.onRecognizingResult(errorCode, result);
        }
        if (stage != null) {
            stage.onStopRecognizing(this);
        }
    }

    private boolean hasToken() {
        String token = RecognizerManager.getInstance().getToken();
        if (token == null || token.isEmpty()) {
            token = mParams.mToken;
        }
        return token != null && !token.isEmpty();
    }

    private static String toJson(RecognizeListener.RecognizedResult result) {
        JSONObject json = new JSONObject();
        try {
            json.put("finish", result.finish);
            json.put("statusCode", result.statusCode);
            json.put("bizCode", result.bizCode);
            json.put("recognizedString", result.recognizedString);
            if (result.serviceData != null) {
                try {
                    json.put("service_data", new JSONObject(result.serviceData));
                } catch (JSONException e) {
                    json.put("service_data", result.serviceData);
                }
            }
        } catch (JSONException e) {
            // every value above is a plain string or object
        }
        return json.toString();
    }

    private static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void log(String msg) {
        if (sLog) {
            Log.d(TAG, msg);
        }
    }
}
