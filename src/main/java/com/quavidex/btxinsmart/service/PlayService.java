package com.quavidex.btxinsmart.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.aliyun.alink.pal.business.ALinkManager;
import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.bean.MusicInfo;
import com.quavidex.btxinsmart.utils.Constants;
import com.quavidex.btxinsmart.utils.MusicUtils;

import java.util.ArrayList;
import java.util.Random;

/**
 * The phone's player: one MediaPlayer that plays a list of tracks (local files, content URIs or
 * cloud URLs), keeps the index and the play mode, and broadcasts Constants.ACTION_UPDATE_GUI
 * whenever what plays, or whether it plays, changes. CSmartApplication binds it and hands the
 * IBinDer to the screens.
 */
public class PlayService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = PlayService.class.getSimpleName();

    /** Play modes: the list over and over, a random track each time, the same track again. */
    public static final int MODE_LOOP = 0;
    public static final int MODE_RANDOM = 1;
    public static final int MODE_SINGLE = 2;

    private MediaPlayer mPlayer;
    private ArrayList<MusicInfo> mMusicList = new ArrayList<>();
    private int mIndex = 0;
    private int mMode = MODE_LOOP;
    /** The track loaded into the player; it can differ from mMusicList.get(mIndex) after setMusicList. */
    private MusicInfo mCurrent;
    /** The track the speaker's cloud session plays (a cloud channel's or a voice reply's); set from its threads. */
    private volatile MusicInfo mCloudInfo;
    /** Where that track is, in ms, as its player last reported it. */
    private volatile int mCloudPosition;
    private boolean mPrepared;
    /** Cleared by pause() and stop() while a track is still preparing, so it does not start. */
    private boolean mStartWhenPrepared;
    private boolean mPreparing;
    private final Random mRandom = new Random();
    private final IBinDer mBinder = new IBinDer(this);

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    /**
     * The handle the screens use; it hands each call to the service, or in cloud mode the play
     * controls to the speaker's cloud session. Positions are in seconds
     * (the progress bars count seconds); MusicInfo.getDuration() stays in milliseconds.
     */
    public static class IBinDer extends Binder {

        private final PlayService mService;

        IBinDer(PlayService service) {
            mService = service;
        }

        /**
         * In cloud mode the track the speaker's cloud session plays, otherwise the track loaded
         * into the player; null before the first one.
         */
        public MusicInfo getMusicInfo() {
            return cloudMode() ? mService.mCloudInfo : mService.mCurrent;
        }

        /** The track the speaker's cloud session plays now. */
        public void setCloudMusicInfo(MusicInfo info) {
            mService.mCloudInfo = info;
        }

        /** The position of the track the speaker's cloud session plays, in ms. */
        public void setCloudPosition(int ms) {
            mService.mCloudPosition = ms;
        }

        /** Position in seconds; 0 until a track is prepared. */
        public int getCurrentPosition() {
            return cloudMode() ? mService.mCloudPosition / 1000 : mService.getPositionSeconds();
        }

        /** In cloud mode whether the speaker's cloud session plays, otherwise the player. */
        public boolean isPlaying() {
            return cloudMode() ? ALinkManager.getInstance().isPlaying() : mService.isPlaying();
        }

        private static boolean cloudMode() {
            return CSmartApplication.getInstance().getCloudMusic();
        }

        /** True once the loaded track is prepared (playing or paused). */
        public boolean isPrepare() {
            return mService.mPrepared;
        }

        public void pause() {
            if (cloudMode()) {
                ALinkManager.getInstance().pauseMusic();
            } else {
                mService.pause();
            }
        }

        /**
         * Resumes the loaded track. With nothing loaded (or after stop) it plays the track at the
         * current index of the list.
         */
        public void start() {
            if (cloudMode()) {
                ALinkManager.getInstance().startMusic(0);
            } else {
                mService.start();
            }
        }

        public void stop() {
            mService.stop();
        }

        /** The address of the loaded track, or null. */
        public String getMusicUrl() {
            return mService.mCurrent == null ? null : mService.mCurrent.getUrl();
        }

        /** Moves the index without changing what plays. */
        public void setMusicIndex(int index) {
            mService.mIndex = index;
        }

        public int getMusicIndex() {
            return mService.mIndex;
        }

        public void playMusic(int index) {
            mService.play(index);
        }

        /** Replaces the list; what plays goes on until the next playMusic. */
        public void setMusicList(ArrayList<MusicInfo> list) {
            mService.mMusicList = list == null ? new ArrayList<MusicInfo>() : new ArrayList<>(list);
        }

        public ArrayList<MusicInfo> getPlayList() {
            return new ArrayList<>(mService.mMusicList);
        }

        public void playPre() {
            if (cloudMode()) {
                ALinkManager.getInstance().preMusic();
            } else {
                mService.step(-1);
            }
        }

        public void playNext() {
            if (cloudMode()) {
                ALinkManager.getInstance().nextMusic();
            } else {
                mService.step(1);
            }
        }

        /** Seeks the loaded track to the given second. */
        public void seekTo(int seconds) {
            if (cloudMode()) {
                ALinkManager.getInstance().seekTo(seconds * 1000);
            } else {
                mService.seekTo(seconds);
            }
        }

        /** 0 loop, 1 random, 2 single. */
        public int getMode() {
            return mService.mMode;
        }

        public void setMode(int mode) {
            if (mode >= MODE_LOOP && mode <= MODE_SINGLE) {
                mService.mMode = mode;
            }
        }
    }

    private int getPositionSeconds() {
        if (!mPrepared) {
            return 0;
        }
        return mPlayer.getCurrentPosition() / 1000;
    }

    private boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    private void pause() {
        mStartWhenPrepared = false;
        if (isPlaying()) {
            mPlayer.pause();
            notifyGui();
        }
    }

    private void start() {
        if (mPrepared) {
            if (!mPlayer.isPlaying() && MusicUtils.requestFocus(this)) {
                mPlayer.start();
                notifyGui();
            }
        } else if (mPreparing) {
            mStartWhenPrepared = true;
        } else {
            play(mIndex);
        }
    }

    private void stop() {
        mStartWhenPrepared = false;
        mPreparing = false;
        mPrepared = false;
        mPlayer.reset();
        notifyGui();
    }

    private void seekTo(int seconds) {
        if (mPrepared) {
            mPlayer.seekTo(seconds * 1000);
            notifyGui();
        }
    }

    /** Previous (-1) or next (1) in the list, wrapping; a random other track in random mode. */
    private void step(int direction) {
        int size = mMusicList.size();
        if (size == 0) {
            return;
        }
        if (mMode == MODE_RANDOM) {
            play(randomIndex(size));
        } else {
            play(((mIndex + direction) % size + size) % size);
        }
    }

    /** Loads the track at index of the list and starts it once prepared. */
    private void play(int index) {
        if (index < 0 || index >= mMusicList.size()) {
            log("no track at " + index + " of " + mMusicList.size());
            return;
        }
        mIndex = index;
        mCurrent = mMusicList.get(index);
        mPrepared = false;
        mStartWhenPrepared = true;
        mPreparing = false;
        mPlayer.reset();
        try {
            String url = mCurrent.getUrl();
            if (url != null && url.startsWith("content:")) {
                mPlayer.setDataSource(this, Uri.parse(url));
            } else {
                mPlayer.setDataSource(url);
            }
            mPlayer.prepareAsync();
            mPreparing = true;
        } catch (Exception e) {
            log("cannot play " + mCurrent.getUrl() + ": " + e);
            mStartWhenPrepared = false;
            mPlayer.reset();
        }
        notifyGui();
    }

    private int randomIndex(int size) {
        if (size < 2) {
            return 0;
        }
        int next = mRandom.nextInt(size - 1);
        // Skips the current index, so a random "next" always changes the track.
        return next >= mIndex ? next + 1 : next;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPreparing = false;
        mPrepared = true;
        if (mStartWhenPrepared && MusicUtils.requestFocus(this)) {
            mp.start();
        }
        mStartWhenPrepared = false;
        notifyGui();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        int size = mMusicList.size();
        if (size == 0) {
            notifyGui();
            return;
        }
        if (mMode == MODE_SINGLE) {
            play(Math.min(mIndex, size - 1));
        } else {
            step(1);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        log("player error " + what + "/" + extra + " on " + (mCurrent == null ? null : mCurrent.getUrl()));
        mPreparing = false;
        mPrepared = false;
        mStartWhenPrepared = false;
        mp.reset();
        notifyGui();
        // Handled: no onCompletion follows, so a track that fails does not run the list on.
        return true;
    }

    private void notifyGui() {
        sendBroadcast(new Intent(Constants.ACTION_UPDATE_GUI));
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }
}
