/*
 * Plays a speaker's cloud-controlled music. It fetches channel lists and track metadata over HTTP
 * from the configured host, hands play and TTS URLs to a MusicPlaybackService, and reports status
 * back as hand-built JSON strings through onALinkStatusEventListener.sendMsg. The audio manager,
 * playback service and listeners must be set before startALinkPlayer, which requests focus, hooks
 * playback callbacks, asks for a speech token and loads channels, which in turn boots the first
 * track. Remote commands arrive as JSON through receiveDeviceCommand or receiveRecMsg; they set
 * shared fields such as mPlayControl, mTTSUrl, mChannelId or mCurrentVolume, and most then
 * dispatch through executeCommand. Playback callbacks and focus changes write to the same fields,
 * so later song requests and status messages reflect them.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.page.soundbox.bluetooth.tools.HttpTool;
import com.aliyun.alink.page.soundbox.bluetooth.tools.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class BluetoothDeviceBusiness {

    public static final String TAG = "pal_buletooth";
    /**
     * Values of the cloud's PlayControl attribute, compared against mPlayControl in
     * executeCommand.
     */
    private static final int ALINK_PLAY_CONTROL_PAUSE = 0x01;
    private static final int ALINK_PLAY_CONTROL_PLAY = 0x02;
    private static final int ALINK_PLAY_CONTROL_NEXT = 0x03;
    private static final int ALINK_PLAY_CONTROL_PREV = 0x04;
    private static final int ALINK_PLAY_CONTROL_STOP = 0x05;

    /**
     * Values written into the PlayStatus attribute by updateALinkMsg; mCurrentPlayStatus keeps the
     * last one sent.
     */
    private static final int PLAY_START = 0;
    private static final int PLAY_PAUSE = 1;
    private static final int PLAY_STOP = 2;

    /**
     * Callbacks toward the cloud link: sendMsg carries the JSON strings built below, and
     * onDeviceStatusInfo answers a getDeviceStatusInfo request with the cached track JSON.
     */
    public interface onALinkStatusEventListener {
        void sendMsg(String msg);
        void onDeviceStatusInfo(int respId, String musicInfo, String target);
        void onTTSUrlReceive();
        void onReceivedToken(int expire, String token);
    }

    /**
     * onMusicEvent gets the codes 101 to 108 used in startALinkPlayer's callbacks, with a position
     * or duration in milliseconds or 0. onMusicInfo gets the server result code and the raw track
     * JSON, or null.
     */
    public interface onMusicPlayEventListener {
        void onMusicEvent(int type, int time);
        void onMusicInfo(int code, String musicInfo);
    }

    // The speaker cloud's host, a setting read when the session's player is created.
    private final String mPlayerControlHost = System.getProperty("btxinsmart.iot", "http://localhost:8800");

    /**
     * playType query values sent by requestSong; BOOT_PLAY also selects the shorter URL without
     * progress parameters.
     */
    private static final int BOOT_PLAY = 1;
    private static final int CHANGE_CHANNEL = 2;
    private static final int END_PLAY = 3;
    private static final int NEXT_PLAY = 4;
    private static final int LAST_PLAY = 5;
    private static final int DICTATE_PLAY = 6;

    /**
     * Command ids switched on by executeCommand; the 0 and -1 defaults used by the receive methods
     * fall through to its default branch.
     */
    private static final int STATUS_GET_TOKEN = 207;
    private static final int STATUS_PROGRESS_TIME = 206;
    private static final int STATUS_PLAY_MODE = 205;
    private static final int STATUS_TTS_SPEAK = 204;
    private static final int STATUS_CHANNEL_CONTROL = 203;
    private static final int STATUS_VOLUME_CONTROL = 202;
    private static final int STATUS_PLAY_CONTROL = 201;

    /**
     * playMode values from track metadata; PLAY_MODE_SINGLE makes track completion replay mPlayUrl
     * instead of requesting END_PLAY.
     */
    private static final int PLAY_MODE_NORMAL = 1;
    private static final int PLAY_MODE_SINGLE = 4;

    private String mUUID;
    private AudioManager mAudioManager;
    /**
     * Volume on the cloud's 0 to 100 scale, 20 until a command or setVolume changes it;
     * executeCommand clamps it before use.
     */
    private int mCurrentVolume = 20;
    /**
     * Channel id to name, rebuilt on each successful getChannel and read by parseMusic for
     * channelName.
     */
    private Map<Integer, String> mChannelMap;
    private int mSubscriptionChannelId;
    private int mMusicChannelId;
    private int mChannelId;
    private int mItemId;
    /**
     * Last PLAY_* status reported, reused by the volume and play mode messages so they don't
     * change the shown status.
     */
    private int mCurrentPlayStatus;
    /**
     * Playback position in milliseconds; requestSong sends it as whole seconds, and completion
     * resets it to 0.
     */
    private int mCurrentProgress;
    private String mPlayUrl;
    /**
     * True after a pause command; cleared by play, next, previous, channel changes and a
     * successful SwitchAudio result.
     */
    private boolean mIsRecToPause;
    /**
     * While true, onTTSComplete does not resume music, so a spoken reply to a pause command leaves
     * playback paused.
     */
    private boolean mIsPauseTTSEnd;
    /**
     * JSON of the current track with channelId and channelName added; empty until the first
     * parseMusic, which is why getDeviceStatusInfo may have to wait.
     */
    private String mMusicInfo;
    private String mTarget;
    private MusicPlaybackService mMusicPlaybackService;
    private onALinkStatusEventListener mOnALinkEventListener;
    private onMusicPlayEventListener mMusicPlayEventListener;
    /**
     * Set when a status request arrived before any track info existed; cleared once the answer is
     * sent.
     */
    private boolean mIsWaitGetDeviceStatus;
    private int mRespId;
    private int mPlayControl;
    private String mTTSUrl;
    /**
     * Incremented by every status message built and sent as the id query value of each song
     * request.
     */
    private int count;
    private boolean mMusicLossFocus;
    /**
     * Records that focus loss, not the user, paused playing music, so only that pause is undone on
     * focus gain.
     */
    private boolean mIsMusicLossFocusPause;
    /**
     * Number of fallback retries after codes 2014 or 2019; reset to 0 only by a 1000 response.
     */
    private int mRequestCount;
    /**
     * Track length as the "mm:ss" string from metadata, turned into milliseconds by getDuration.
     */
    private String mDuration;
    private int mPlayMode;
    private int mProgressTime;
    private String mToken;
    /**
     * Token lifetime in milliseconds, already shortened and converted in receiveDeviceCommand.
     */
    private int mExpireTime;

    public void setOnALinkEventListener(onALinkStatusEventListener l){
        mOnALinkEventListener = l;
    }

    public void setAudioManager(AudioManager audioManager) {
        mAudioManager = audioManager;
    }

    public void setMusicPlaybackService(MusicPlaybackService service) {
        mMusicPlaybackService = service;
    }

    public void setMusicPlayEventListener(onMusicPlayEventListener l) {
        mMusicPlayEventListener = l;
    }

    public boolean isRecToPause() {
        return mIsRecToPause;
    }

    /**
     * Loads the channel list for mUUID. On result code 1000 it rebuilds mChannelMap, takes the ids
     * of channelType 6 and 5 as the subscription and music channels (a later entry of the same
     * type wins), restores the saved channel and item or falls back to the subscription channel at
     * item 0, then boots playback. Any other code, an empty response or an exception ends
     * silently, with nothing played and no listener called.
     */
    private void getChannel(){

        String url = mPlayerControlHost+"/device/audio/getChannel?uuid=" + mUUID + "&id=" + 0;

        try {
            String response = HttpTool.get(url);
            if(!TextUtils.isEmpty(response)){
                JSONObject body = JSONObject.parseObject(response);
                JSONObject jsonObject = body.getJSONObject("result");

                int code = jsonObject.getIntValue("code");
                if(1000 == code) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray != null) {
                        // The map is reused and cleared, so names from an earlier list never
                        // survive a reload.
                        if (mChannelMap == null) {
                            mChannelMap = new HashMap<>();
                        }else{
                            mChannelMap.clear();
                        }
                        for(int i = 0; i < jsonArray.size(); i++){

                            JSONObject json = jsonArray.getJSONObject(i);
                            if(json != null){
                                int channelType = json.getIntValue("channelType");
                                int channelId = json.getIntValue("id");
                                String channelName = json.getString("name");

                                if(channelType == 6){
                                    mSubscriptionChannelId = channelId;
                                }else if(channelType == 5){
                                    mMusicChannelId = channelId;
                                }
                                mChannelMap.put(channelId, channelName);
                            }
                        }
                    }
                    // Written by updateSharePreference after each parsed track; if the saved JSON
                    // fails to parse, mChannelId and mItemId keep their previous values.
                    String jsonStr = MusicSharedPreference.getMusicPlayParams(mUUID);
                    if(TextUtils.isEmpty(jsonStr)){
                        mChannelId = mSubscriptionChannelId;
                        mItemId = 0;
                    }else{
                        try{
                            JSONObject json = JSONObject.parseObject(jsonStr);
                            mChannelId = json.getIntValue("channelId");
                            mItemId = json.getIntValue("itemId");
                        }catch (Exception ex){

                        }
                    }

                    // Runs on any 1000 response, even when the data array is null and the channel
                    // ids are still 0.
                    requestSong(BOOT_PLAY);
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Order matters: focus is requested only if setAudioManager ran first, callbacks attach only
     * if setMusicPlaybackService ran first, and mUUID must be stored before getChannel builds its
     * URL.
     */
    public void startALinkPlayer(String uuid){
        adjustAudioManagerListener(true);
        if(mMusicPlaybackService != null){
            mMusicPlaybackService.setMusicPlayEventListener(new MusicPlaybackService.onMusicPlayEventListener() {
                @Override
                public void onPlayMusicComplete() {
                    // Reset first so the END_PLAY request below reports a progress of 0 seconds.
                    mCurrentProgress = 0;
                    if(mMusicPlayEventListener != null){
                        mMusicPlayEventListener.onMusicEvent(102, 0);
                    }
                    // Outside single mode the cloud chooses the following track; single mode
                    // restarts the cached URL without contacting the server.
                    if(PLAY_MODE_SINGLE != mPlayMode){
                        requestSong(END_PLAY);
                    }else {
                        // Single mode: replay the current track
                        if (mPlayUrl != null && mMusicPlaybackService != null) {
                            mMusicPlaybackService.playMusic(mPlayUrl);
                            if (mOnALinkEventListener != null) {
                                mOnALinkEventListener.sendMsg(updateALinkMsg(PLAY_START));
                            }
                        }

                        // A status request that was waiting for track info is answered here as
                        // well as in parseMusic.
                        if (mIsWaitGetDeviceStatus) {
                            mIsWaitGetDeviceStatus = false;

                            if (mOnALinkEventListener != null) {
                                mOnALinkEventListener.onDeviceStatusInfo(mRespId, mMusicInfo, mTarget);
                            }
                        }

                        if (mOnALinkEventListener != null) {
                            // Duration comes from the cached "mm:ss" string, so "03:25" is sent as
                            // 205 seconds, followed by a progress of 0.
                            mOnALinkEventListener.sendMsg(updateDuration(getDuration(mDuration)));
                            mOnALinkEventListener.sendMsg(updateProgressTime(0));
                        }
                    }
                }

                @Override
                public void onPlayMusicPrepared() {
                    if(mMusicPlayEventListener != null) {
                        mMusicPlayEventListener.onMusicEvent(101, 0);
                    }
                    // Playback starts as soon as a track is prepared, with no separate start call
                    // from the caller.
                    mMusicPlaybackService.startMusic();
                }

                @Override
                public void onPlayMusicError() {
                    if(mMusicPlayEventListener != null) {
                        mMusicPlayEventListener.onMusicEvent(103, 0);
                    }
                    // A failed track is skipped with a NEXT_PLAY request, so repeated failures
                    // keep advancing through the channel.
                    requestSong(NEXT_PLAY);
                }

                @Override
                public void onMusicPosition(MediaPlayer mediaPlayer, int position) {
                    if(mMusicPlayEventListener != null){
                        mMusicPlayEventListener.onMusicEvent(105, position);
                    }
                    if(mOnALinkEventListener != null){
                        mCurrentProgress = position;
                        // Whole seconds: a position of 10500 gives 10, which is reported, while
                        // 7000 gives 7, which is not. Every callback whose second is a multiple of
                        // 5 sends a message, and mCurrentProgress is stored only inside this
                        // listener check.
                        int time = position/1000;
                        // Report progress every 5 seconds
                        if(time > 0 && time%5 == 0) {
                            mOnALinkEventListener.sendMsg(updateProgressTime(time));
                        }
                    }
                }

                @Override
                public void onMusicDuration(MediaPlayer mediaPlayer, int duration) {
                    if(mMusicPlayEventListener != null) {
                        mMusicPlayEventListener.onMusicEvent(104, duration);
                    }
                    if(mOnALinkEventListener != null) {
                        mOnALinkEventListener.sendMsg(updateDuration(duration));
                    }
                }

                @Override
                public void onMusicSeekCompletion(MediaPlayer mp) {
                    if(mMusicPlayEventListener != null) {
                        mMusicPlayEventListener.onMusicEvent(106, 0);
                    }

                    if(mMusicPlaybackService != null){
                        // seekTo paused the music before seeking, so playback resumes here once
                        // the seek finishes.
                        mMusicPlaybackService.startMusic();
                    }
                }

                @Override
                public void onTTSComplete() {
                    if(mMusicPlayEventListener != null) {
                        mMusicPlayEventListener.onMusicEvent(107, 0);
                    }

                    // Music resumes after speech only when no recognition is running and no pause
                    // command set mIsPauseTTSEnd.
                    if(mMusicPlaybackService != null && !SpeechManager.getInstance().isStartRecognize() && !mIsPauseTTSEnd) {
                        mMusicPlaybackService.startMusic();
                    }
                }

                @Override
                public void onTTSPrepared() {
                    if(mMusicPlayEventListener != null) {
                        mMusicPlayEventListener.onMusicEvent(108, 0);
                    }
                }
            });
        }
        mUUID = uuid;
        updateToken();
        getChannel();
    }

    /**
     * Sends a GetAsrAuthToken request; receiveDeviceCommand's AsrAuthToken branch is where a token
     * and expiry are read and passed to onReceivedToken.
     */
    public void updateToken(){
        if(mOnALinkEventListener != null){
            mOnALinkEventListener.sendMsg(getASRToken());
        }
    }

    /**
     * Focus is abandoned before mAudioManager is cleared, since adjustAudioManagerListener does
     * nothing once it is null. Afterwards a new service, audio manager and status listener must be
     * set before startALinkPlayer can play again; mMusicPlayEventListener is left in place.
     */
    public void stopALinkPlayer(){
        if(mMusicPlaybackService != null) {
            mMusicPlaybackService.stopMedia();
            mMusicPlaybackService.setMusicPlayEventListener(null);
            mMusicPlaybackService = null;
        }
        adjustAudioManagerListener(false);
        mOnALinkEventListener = null;
        mAudioManager = null;
    }

    /**
     * Position is in milliseconds; the music is paused first and onMusicSeekCompletion starts it
     * again.
     */
    public void seekTo(int position){
        if(mMusicPlaybackService != null){
            mMusicPlaybackService.pauseMusic();
            mMusicPlaybackService.seekMusicTo(position);
        }
    }

    /**
     * Stores {"channelId":..,"itemId":..} under the device id; getChannel reads it back to resume
     * at the same place.
     */
    private void updateSharePreference(String device, int channelId, int itemId){
        Map<String, Object> map = new HashMap<>();
        map.put("channelId", channelId);
        map.put("itemId", itemId);

        MusicSharedPreference.setMusicPlayParams(device,new JSONObject(map).toJSONString());
    }

    /**
     * Only the latest respId and target are kept. The answer is immediate when track info exists;
     * otherwise it is sent by the next parseMusic or single-mode completion.
     */
    public void getDeviceStatusInfo(String target, int respId){
        mRespId = respId;
        mTarget = target;
        if(!TextUtils.isEmpty(mMusicInfo)){

            if(mOnALinkEventListener != null){
                mOnALinkEventListener.onDeviceStatusInfo(mRespId, mMusicInfo, mTarget);
            }
        }else{
            mIsWaitGetDeviceStatus = true;
        }
    }

    /**
     * Builds the getPlayMeta URL from the current channel, item and count. Example: channel 5,
     * item 12, progress 83000 ms and NEXT_PLAY give playType=4 plus
     * currentPlayProgress=83&currentItemId=12, while BOOT_PLAY omits version and progress.
     */
    private void requestSong(int type){

        String url;
        if(BOOT_PLAY == type) {
            url = mPlayerControlHost+"/device/audio/getPlayMeta?needTTS=true&needErrorTTS=true&uuid="+mUUID+"&channelId="+mChannelId+"&itemId="+mItemId+"&playType="+type+"&id="+count;
        }else{
            url = mPlayerControlHost+"/device/audio/getPlayMeta?needTTS=true&needErrorTTS=true&uuid="+mUUID+"&channelId="+mChannelId+"&itemId="+mItemId+"&playType="+type+"&id="+count + "&version=1.0.0"
                    +"&currentPlayProgress="+(mCurrentProgress/1000)+"&currentItemId="+mItemId;
        }
        getMusicInfo(url);
    }

    /**
     * Code 1000 plays the returned track. Codes 2014 and 2019 switch to the music channel at item
     * 0 and boot again, up to three times: three such replies give counts 1, 2 and 3, and a fourth
     * is reported to the listener. Any other outcome, including an exception, reports the code
     * reached so far, which is 0 if parsing never got that far.
     */
    private void getMusicInfo(String url){
        int code = 0;
        String musicInfo = null;
        try {
            String response = HttpTool.get(url);
            if(!TextUtils.isEmpty(response)){
                JSONObject body = JSONObject.parseObject(response);
                JSONObject jsonObject = body.getJSONObject("result");
                code = jsonObject.getIntValue("code");
                if(1000 == code) {
                    mRequestCount = 0;
                    JSONObject data = jsonObject.getJSONObject("data");
                    // Serialized before parseMusic adds channelId and channelName, so the listener
                    // receives the server's data without them.
                    musicInfo = data.toJSONString();
                    parseMusic(data);
                }else if(2014 == code || 2019 == code){
                    if(mRequestCount < 3) {
                        mRequestCount++;
                        mChannelId = mMusicChannelId;
                        mItemId = 0;
                        // The retry tells the listener its own result.
                        requestSong(BOOT_PLAY);
                        return;
                    }
                }
            }
            if(mMusicPlayEventListener != null){
                mMusicPlayEventListener.onMusicInfo(code, musicInfo);
            }
        }catch (Exception e){
            if(mMusicPlayEventListener != null){
                mMusicPlayEventListener.onMusicInfo(code, musicInfo);
            }
        }
    }

    /**
     * "00" to "09" map straight to 0 to 9; anything else goes to Integer.parseInt, whose
     * NumberFormatException is caught by getDuration.
     */
    private int getIntValue(String value){

        int ret;
        if("00".equals(value)){
            ret = 0;
        }else if("01".equals(value)){
            ret = 1;
        }else if("02".equals(value)){
            ret = 2;
        }else if("03".equals(value)){
            ret = 3;
        }else if("04".equals(value)){
            ret = 4;
        }else if("05".equals(value)){
            ret = 5;
        }else if("06".equals(value)){
            ret = 6;
        }else if("07".equals(value)){
            ret = 7;
        }else if("08".equals(value)){
            ret = 8;
        }else if("09".equals(value)){
            ret = 9;
        }else{
            ret = Integer.parseInt(value);
        }
        return ret;
    }

    // Converts an "mm:ss" duration into milliseconds
    private int getDuration(String duration){
        // A null string, a string without exactly one colon, or a parse failure all return 0.
        // Example: "03:25" gives 3*60+25=205, then 205000.
        int time = 0;
        if(duration != null){
            try{

                String[] array = duration.split(":");
                if(array != null && array.length == 2){
                    int min = getIntValue(array[0]);
                    int sec = getIntValue(array[1]);

                    time = min*60+sec;
                }
                time *= 1000;
            }catch (Exception e){
            }
        }
        return time;
    }

    /**
     * Adds the channel id and its name to the track JSON, caches the URLs, play mode, item id and
     * duration, starts playback, reports status and saves the position. channelName is null when
     * the id is missing from a loaded map. With a null argument the fields from the previous track
     * are used again.
     */
    private void parseMusic(JSONObject musicInfo){

        if(musicInfo != null){

            String channelName = "";
            if(mChannelMap != null){
                channelName = mChannelMap.get(mChannelId);
            }
            musicInfo.put("channelId", mChannelId);
            musicInfo.put("channelName", channelName);
            mMusicInfo = musicInfo.toJSONString();

            mPlayUrl = musicInfo.getString("playUrl");
            mTTSUrl = musicInfo.getString("ttsUrl");
            mPlayMode = musicInfo.getIntValue("playMode");
            mItemId = musicInfo.getIntValue("id");
            mDuration = musicInfo.getString("duration");
        }

        // A TTS URL from this track is played before the music through playTTSAndMusic; without
        // one the music starts directly. Either way PLAY_START is reported only if a play URL and
        // service exist.
        if(!TextUtils.isEmpty(mTTSUrl)){
            if(mPlayUrl != null && mMusicPlaybackService != null) {
                mMusicPlaybackService.playTTSAndMusic(mTTSUrl, mPlayUrl);
                if (mOnALinkEventListener != null) {
                    mOnALinkEventListener.sendMsg(updateALinkMsg(PLAY_START));
                }
            }
        }else{
            if(mPlayUrl != null && mMusicPlaybackService != null) {
                mMusicPlaybackService.playMusic(mPlayUrl);
                if (mOnALinkEventListener != null) {
                    mOnALinkEventListener.sendMsg(updateALinkMsg(PLAY_START));
                }
            }
        }

        // Answers a status request that arrived before any track info was cached.
        if(mIsWaitGetDeviceStatus){
            mIsWaitGetDeviceStatus = false;

            if(mOnALinkEventListener != null){
                mOnALinkEventListener.onDeviceStatusInfo(mRespId, mMusicInfo, mTarget);
            }
        }

        if(mOnALinkEventListener != null){
            mOnALinkEventListener.sendMsg(updateDuration(getDuration(mDuration)));
            mOnALinkEventListener.sendMsg(updateProgressTime(0));
        }
        // Saved after every parse, so the next getChannel boots at this channel and item.
        updateSharePreference(mUUID, mChannelId, mItemId);
    }

    /**
     * mMusicInfo is concatenated in as raw JSON, so it must already be valid JSON or the literal
     * null. Each call bumps count and records status as the current play status.
     */
    private String updateALinkMsg(int status){
        count++;
        mCurrentPlayStatus = status;
        long timestamp = System.currentTimeMillis();
        return "{\"attrSet\":[\"PlayStatus\",\"RunningAudioInfo\",\"SoundVolume\"],\"RunningAudioInfo\":{\"when\":\""+timestamp+"\",\"value\":"+mMusicInfo+"},\"SoundVolume\":{\"when\":\""+timestamp+"\",\"value\":\""+mCurrentVolume+"\"},\"uuid\":\""+mUUID+"\",\"PlayStatus\":{\"when\":\""+timestamp+"\",\"value\":\""+status+"\"}}";
    }

    /**
     * Rewrites playMode inside the cached track JSON and resends the full status with the
     * unchanged play status. If parsing or updating throws, null is returned and mMusicInfo is
     * left as it was.
     */
    private String updatePlayMode() {
        String msg = null;
        try {
            count++;
            long timestamp = System.currentTimeMillis();
            JSONObject musicInfo = JSONObject.parseObject(mMusicInfo);
            musicInfo.put("playMode", mPlayMode);
            mMusicInfo = musicInfo.toJSONString();
            msg = "{\"attrSet\":[\"PlayStatus\",\"RunningAudioInfo\",\"SoundVolume\"],\"RunningAudioInfo\":{\"when\":\""+timestamp+"\",\"value\":"+mMusicInfo+"},\"SoundVolume\":{\"when\":\""+timestamp+"\",\"value\":\""+mCurrentVolume+"\"},\"uuid\":\""+mUUID+"\",\"PlayStatus\":{\"when\":\""+timestamp+"\",\"value\":\""+mCurrentPlayStatus+"\"}}";
        }
        catch (Exception e) {
        }
        return msg;
    }

    /**
     * Progress is sent in seconds with a fixed "when" of "0".
     */
    private String updateProgressTime(int time){

        return "{\"ProgressTime\":{\"when\":\"0\",\"value\":\""+time+"\"}}";
    }

    private String updateDuration(int duration){

        // Milliseconds to whole seconds by integer division, so 205999 is sent as 205.
        return "{\"PlayDuration\":{\"when\":\"0\",\"value\":{\"duration\":\""+duration/1000+"\"}}}";
    }

    /**
     * The current time in milliseconds serves as the request id.
     */
    private String getASRToken(){
        long timestamp = System.currentTimeMillis();
        return "{\"GetAsrAuthToken\":{\"when\":\"0\",\"value\":{\"duration\":\"3.0\",\"RequestId\":\""+timestamp+"\"}}}";
    }

    /**
     * Reports a pause without touching playback; it also records PLAY_PAUSE as the current status.
     */
    public void sendPauseMusicMsg(){

        if(mOnALinkEventListener != null) {
            mOnALinkEventListener.sendMsg(updateALinkMsg(PLAY_PAUSE));
        }
    }

    /**
     * Reports a start without touching playback; it also records PLAY_START as the current status.
     */
    public void sendStartMusicMsg() {

        if(mOnALinkEventListener != null) {
            mOnALinkEventListener.sendMsg(updateALinkMsg(PLAY_START));
        }
    }

    /**
     * Asks the cloud for the next track in the current channel, sending the current item and
     * progress.
     */
    public void nextPlay(){
        requestSong(NEXT_PLAY);
    }

    /**
     * Asks the cloud for the previous track in the current channel.
     */
    public void prePlay(){
        requestSong(LAST_PLAY);
    }

    /**
     * Handles a speech recognition result in three sections: commandList entries (PlayControl or
     * SoundVolume) are executed in order; serviceDataMap.SwitchAudio with codeId 1000 plays its
     * data directly; and each ttsUrl entry is spoken. It returns true when any section carried
     * something to act on. An exception stops the remaining sections but keeps the result gathered
     * so far.
     */
    public boolean receiveRecMsg(String str){

        LogUtils.debug(TAG, "receiveRecMsg: json "+str);

        boolean isTTSUrlReceive = false;
        try{

            JSONObject jsonObject = JSONObject.parseObject(str);
            if(jsonObject != null) {
                JSONArray voiceControl = jsonObject.getJSONArray("commandList");
                JSONObject voiceZone = jsonObject.getJSONObject("serviceDataMap");
                JSONArray ttsUrlArray = jsonObject.getJSONArray("ttsUrl");
                if (voiceControl != null && voiceControl.size() > 0) {
                    for (int i = 0; i < voiceControl.size(); i++) {
                        // Stays 0 unless this entry matches, and executeCommand ignores 0.
                        int commandId = 0;
                        // Each entry sets its fields and runs immediately, so two PlayControl
                        // entries act twice, in list order.
                        JSONObject voiceObj = JSONObject.parseObject(voiceControl.getString(i));
                        if (voiceObj.containsKey("PlayControl")) {
                            JSONObject playControl = voiceObj.getJSONObject("PlayControl");
                            mPlayControl = Integer.parseInt(playControl.getString("value"));
                            mTTSUrl = playControl.getString("url");
                            commandId = STATUS_PLAY_CONTROL;
                            isTTSUrlReceive = true;
                        } else if (voiceObj.containsKey("SoundVolume")) {
                            JSONObject volumeControl = voiceObj.getJSONObject("SoundVolume");
                            mCurrentVolume = Integer.parseInt(volumeControl.getString("value"));
                            mTTSUrl = volumeControl.getString("url");
                            commandId = STATUS_VOLUME_CONTROL;
                            isTTSUrlReceive = true;
                        }

                        executeCommand(commandId);
                    }
                }

                if (voiceZone != null) {
                    JSONObject channelControl = voiceZone.getJSONObject("SwitchAudio");
                    if (channelControl != null) {
                        int code = channelControl.getIntValue("codeId");
                        String musicInfo = null;
                        if(1000 == code) {
                            mIsRecToPause = false;
                            // The track comes straight from the recognition result, so channel 0
                            // is what parseMusic looks up and saves.
                            mChannelId = 0;
                            isTTSUrlReceive = true;
                            JSONObject musicControl = channelControl.getJSONObject("data");
                            if(musicControl != null) {
                                musicInfo = musicControl.toJSONString();
                            }
                            // The listener always gets codeId, with musicInfo null unless the code
                            // is 1000 and data is present.
                            parseMusic(musicControl);
                        }
                        if(mMusicPlayEventListener != null){
                            mMusicPlayEventListener.onMusicInfo(code, musicInfo);
                        }
                    }
                }

                if (ttsUrlArray != null && ttsUrlArray.size() > 0) {
                    for (int i = 0; i < ttsUrlArray.size(); i++) {
                        // STATUS_TTS_SPEAK runs for each entry, but playTTS is skipped inside it
                        // when the URL is empty.
                        JSONObject ttsUrls = JSONObject.parseObject(ttsUrlArray.getString(i));
                        mTTSUrl = ttsUrls.getString("tts_url");
                        if (!TextUtils.isEmpty(mTTSUrl)) {
                            isTTSUrlReceive = true;
                        }
                        executeCommand(STATUS_TTS_SPEAK);
                    }
                }
            }

        }catch (Exception ex){

        }

        return isTTSUrlReceive;
    }

    /**
     * Scans attrSet in order. PlayControl, SoundVolume and TTS_Speak stop the scan at once; the
     * other attributes set their fields and keep scanning, so only the last match's command runs.
     * Example: ["SwitchChannel","SetPlayMode"] sets both fields but runs only STATUS_PLAY_MODE.
     * With no match, -1 reaches executeCommand's default branch.
     */
    public void receiveDeviceCommand(String command){

        LogUtils.debug(TAG, "command: "+command);

        if(TextUtils.isEmpty(command)){
            return;
        }

        try{

            int commandId = -1;
            // Cleared so a URL from an earlier command is not spoken again by this one.
            mTTSUrl = null;
            JSONObject jsonObject = JSONObject.parseObject(command);
            JSONArray jsonArray = jsonObject.getJSONArray("attrSet");

            for(int i = 0; i < jsonArray.size(); i++){
                if("PlayControl".equals(jsonArray.getString(i))){
                    JSONObject playControl = jsonObject.getJSONObject("PlayControl");
                    mPlayControl = Integer.parseInt(playControl.getString("value"));
                    mTTSUrl = playControl.getString("url");
                    commandId = STATUS_PLAY_CONTROL;
                    break;
                }else if("SoundVolume".equals(jsonArray.getString(i))){
                    JSONObject volumeControl = jsonObject.getJSONObject("SoundVolume");
                    mCurrentVolume = Integer.parseInt(volumeControl.getString("value"));
                    mTTSUrl = volumeControl.getString("url");
                    commandId = STATUS_VOLUME_CONTROL;
                    break;
                }else if("TTS_Speak".equals(jsonArray.getString(i))){
                    JSONObject ttsSpeak = jsonObject.getJSONObject("TTS_Speak");
                    mTTSUrl = ttsSpeak.getString("value");
                    commandId = STATUS_TTS_SPEAK;
                    break;
                }else if("SwitchChannel".equals(jsonArray.getString(i))){

                    if(mMusicPlaybackService != null){
                        // Runs before the new channel id is read, and also when that read later
                        // throws.
                        mMusicPlaybackService.removeStartMusic();
                    }
                    JSONObject channelControl = jsonObject.getJSONObject("SwitchChannel");
                    mChannelId = Integer.parseInt(channelControl.getString("value"));
                    commandId = STATUS_CHANNEL_CONTROL;
                }else if ("SwitchAudio".equals(jsonArray.getString(i))) {
                    JSONObject audioControl = jsonObject.getJSONObject("SwitchAudio");
                    mItemId = Integer.parseInt(audioControl.getString("value"));
                    // An item change shares the channel command, so it is requested as
                    // CHANGE_CHANNEL with the new mItemId.
                    commandId = STATUS_CHANNEL_CONTROL;
                } else if ("SetPlayMode".equals(jsonArray.getString(i))) {
                    JSONObject playModeControl = jsonObject.getJSONObject("SetPlayMode");
                    mPlayMode = Integer.parseInt(playModeControl.getString("value"));
                    commandId = STATUS_PLAY_MODE;
                }
                else if ("SeekProgressTime".equals(jsonArray.getString(i))) {
                    JSONObject SeekProgressTimeControl = jsonObject.getJSONObject("SeekProgressTime");
                    mProgressTime = Integer.parseInt(SeekProgressTimeControl.getString("value"));
                    commandId = STATUS_PROGRESS_TIME;
                }
                else if ("AsrAuthToken".equals(jsonArray.getString(i))) {
                    JSONObject asrAuthTokenContrl = jsonObject.getJSONObject("AsrAuthToken");
                    JSONObject valueObj = asrAuthTokenContrl.getJSONObject("value");
                    mToken = valueObj.getString("token");
                    // Expire a little early and convert seconds to milliseconds
                    mExpireTime = valueObj.getIntValue("expire");
                    // Example: an expire of 3600 becomes 3500 and then 3500000 ms; anything below
                    // 100 turns negative and is replaced by one hour.
                    mExpireTime -= 100;
                    mExpireTime *= 1000;
                    if (mExpireTime < 0) {
                        mExpireTime = 1000 * 60 * 60;
                    }
                    commandId = STATUS_GET_TOKEN;
                }
            }

            executeCommand(commandId);

        }catch (Exception ex){
        }
    }



    /**
     * Local volume changes share the remote path: clamping, a status message and the stream
     * update.
     */
    public void setVolume(int volume) {
        mCurrentVolume = volume;
        executeCommand(STATUS_VOLUME_CONTROL);
    }

    /**
     * Acts on the fields the receive methods just set; the caller must store mPlayControl,
     * mTTSUrl, mCurrentVolume, mProgressTime or the token before calling.
     */
    private void executeCommand(int id){

        switch (id){
            case STATUS_VOLUME_CONTROL:

                // Example: 130 is sent and applied as 100, and -5 as 0.
                if (mCurrentVolume < 0) {
                    mCurrentVolume = 0;
                } else if (mCurrentVolume > 100) {
                    mCurrentVolume = 100;
                }

                if (mOnALinkEventListener != null) {
                    // Status goes out before the stream changes, with the play status left as it
                    // was.
                    mOnALinkEventListener.sendMsg(updateALinkMsg(mCurrentPlayStatus));
                }

                setMusicVolume(mCurrentVolume);

                if (mMusicPlaybackService != null) {
                    if (!TextUtils.isEmpty(mTTSUrl)) {
                        mMusicPlaybackService.playTTS(mTTSUrl);
                    }
                }
                break;
            case STATUS_PLAY_CONTROL:

                // Pause: reports PLAY_PAUSE even when nothing is playing, and sets mIsPauseTTSEnd
                // before any spoken reply so its completion keeps the music paused.
                if(ALINK_PLAY_CONTROL_PAUSE == mPlayControl){

                    mIsRecToPause = true;
                    if(mOnALinkEventListener != null){
                        mOnALinkEventListener.sendMsg(updateALinkMsg(PLAY_PAUSE));
                    }
                    if(mMusicPlaybackService != null && mMusicPlaybackService.isPlaying()){
                        mMusicPlaybackService.pauseMusic();
                    }

                    mIsPauseTTSEnd = true;
                    if( !TextUtils.isEmpty(mTTSUrl) && mMusicPlaybackService != null){
                        mMusicPlaybackService.playTTS(mTTSUrl);
                    }
                }else if(ALINK_PLAY_CONTROL_PLAY == mPlayControl){
                    mIsRecToPause = false;
                    mIsPauseTTSEnd = false;
                    if(mOnALinkEventListener != null){
                        mOnALinkEventListener.sendMsg(updateALinkMsg(PLAY_START));
                    }

                    if(mMusicPlaybackService != null){

                        // With a TTS URL the music is not started here; onTTSComplete starts it,
                        // since mIsPauseTTSEnd was cleared just above.
                        if( !TextUtils.isEmpty(mTTSUrl)){
                            mMusicPlaybackService.playTTS(mTTSUrl);
                        }else{
                            mMusicPlaybackService.startMusic();
                        }
                    }
                }else if(ALINK_PLAY_CONTROL_NEXT == mPlayControl){
                    mIsRecToPause = false;
                    mIsPauseTTSEnd = false;
                    requestSong(NEXT_PLAY);
                }else if(ALINK_PLAY_CONTROL_PREV == mPlayControl){
                    mIsRecToPause = false;
                    mIsPauseTTSEnd = false;
                    requestSong(LAST_PLAY);
                }else if(ALINK_PLAY_CONTROL_STOP == mPlayControl){

                    // Stop only reports PLAY_STOP; playback itself is not stopped here.
                    if(mOnALinkEventListener != null){
                        mOnALinkEventListener.sendMsg(updateALinkMsg(PLAY_STOP));
                    }
                }
                break;
            case STATUS_CHANNEL_CONTROL:
            {
                // Both flags are cleared so speech finishing after the switch does not hold the
                // new track paused.
                mIsRecToPause = false;
                mIsPauseTTSEnd = false;
                requestSong(CHANGE_CHANNEL);
            }
            break;
            case STATUS_TTS_SPEAK:
            {
                if( !TextUtils.isEmpty(mTTSUrl) && mMusicPlaybackService != null){
                    mMusicPlaybackService.playTTS(mTTSUrl);
                }
            }
            break;
            case STATUS_PLAY_MODE:
            {
                if (mOnALinkEventListener != null) {
                    mOnALinkEventListener.sendMsg(updatePlayMode());
                }
            }
            break;
            case STATUS_PROGRESS_TIME:
            {
                // The cloud sends seconds and seekTo takes milliseconds, so 90 becomes 90000.
                seekTo(mProgressTime * 1000);
            }
            break;
            case STATUS_GET_TOKEN:
            {
                if (mOnALinkEventListener != null){
                    mOnALinkEventListener.onReceivedToken(mExpireTime, mToken);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * One listener instance is passed to both requestAudioFocus and abandonAudioFocus, so the
     * abandon matches the earlier request.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            adjustAudioFocus(focusChange);
        }
    };

    /**
     * Any kind of focus loss pauses music that is playing and records it; focus gain restarts only
     * music paused this way, so a pause made by the user stays in place.
     */
    private void adjustAudioFocus(int focusChange){

        switch (focusChange){
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mMusicLossFocus = true;
                if(mMusicPlaybackService != null && mMusicPlaybackService.isPlaying()){
                    mIsMusicLossFocusPause = true;
                    mMusicPlaybackService.pauseMusic();
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                mMusicLossFocus = false;
                if(mMusicPlaybackService != null && mIsMusicLossFocusPause){
                    mIsMusicLossFocusPause = false;
                    mMusicPlaybackService.startMusic();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing until setAudioManager has supplied a manager; true requests music-stream focus
     * and false abandons it.
     */
    public void adjustAudioManagerListener(boolean isRequestFocus){

        if(mAudioManager != null){
            if(isRequestFocus){
                mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }else {
                mAudioManager.abandonAudioFocus(mAudioFocusListener);
            }
        }
    }

    private void setMusicVolume(int volume){
        // Example: volume 50 with a stream maximum of 15 gives 750 / 100 = 7; the flags argument 0
        // shows no system volume UI.
        if(mAudioManager != null) {
            // The cloud's volume is 0-100; the stream takes an index up to its own maximum.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    volume * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0);
        }
    }
}
