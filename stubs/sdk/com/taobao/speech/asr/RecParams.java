package com.taobao.speech.asr;

import android.content.Context;

/**
 * Stand-in for the speech recognizer SDK's round parameters (see MRecognizer).
 */
public class RecParams {
    public Context mContext;
    public String mUUID;
    public String mToken;
    public String mContextStr;
    public int mType;
    public RecognizeListener mRecognizeListener;
    public StageListener mStageListener;
}
