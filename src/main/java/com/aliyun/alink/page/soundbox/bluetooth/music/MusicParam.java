package com.aliyun.alink.page.soundbox.bluetooth.music;

/**
 * Values that travel together in a Message's obj: a TTS clip with the track after it (MediaTask),
 * or a device status answer (ALinkManager).
 */
public class MusicParam {
    public String mTTSUrl;
    public String mMusicUrl;

    public int mRespId;
    public String mParams;
    public String mTarget;

    public MusicParam(String ttsUrl, String musicUrl) {
        mTTSUrl = ttsUrl;
        mMusicUrl = musicUrl;
    }

    public MusicParam(int respId, String params, String target) {
        mRespId = respId;
        mParams = params;
        mTarget = target;
    }
}
