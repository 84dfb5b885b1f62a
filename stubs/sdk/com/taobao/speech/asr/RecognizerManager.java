package com.taobao.speech.asr;

/**
 * Stand-in for the speech recognizer SDK's token holder (see MRecognizer): the latest speech
 * token the device session received.
 */
public class RecognizerManager {

    private static final RecognizerManager INSTANCE = new RecognizerManager();

    private volatile String mToken;

    public static RecognizerManager getInstance() {
        return INSTANCE;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
