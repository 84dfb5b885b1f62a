/*
 * Plays short raw-resource sound cues, one for begin, one for over and one chosen by error code,
 * each through its own MediaPlayer field. Resources are looked up by name in the package of the
 * context that SpeechManager holds. Every play method first calls release, which frees all three
 * players, so at most one cue exists at a time and a new cue cuts off one still sounding. When a
 * player cannot be created, the completion listener is called at once, so a caller waiting on it
 * still moves on.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.media.MediaPlayer;

public class MediaManager {
    /**
     * Error codes 101 to 106 that playError maps to a cue name; any other value falls back to
     * music_no_data.
     */
    public final static int ERROR_8011 = 101;
    public final static int ERROR_8012 = 102;
    public final static int ERROR_8013 = 103;
    public final static int ERROR_NETWORK_WEAK = 104;
    public final static int ERROR_NETWORK_RETRY = 105;
    public final static int ERROR_RECORD_ERROR = 106;
    private MediaPlayer mBeginPlayer;
    private MediaPlayer mOverPlayer;
    private MediaPlayer mErrorPlayer;

    /**
     * play the audio which notify user speech recognition is started
     *
     * @param listener
     */
    public void playBegin(MediaPlayer.OnCompletionListener listener) {
        // Because release has just nulled every player, the null check below creates a fresh
        // player on each call.
        release();
        if (null == mBeginPlayer) {
            // The resource is found by its name at run time, so renaming the raw file means
            // changing the string here as well.
            mBeginPlayer = MediaPlayer.create(SpeechManager.getInstance().getContext(),
                    SpeechManager.getInstance().getContext().getResources()
                            .getIdentifier("asrstart", "raw", SpeechManager.getInstance().getContext().getPackageName()));
        }
        if (null != mBeginPlayer) {
            mBeginPlayer.setOnCompletionListener(listener);
            mBeginPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mBeginPlayer.start();
                }
            });
        } else {
            // The player is null on this branch, so the listener receives null and must accept it.
            listener.onCompletion(mBeginPlayer);
        }
    }

    /**
     * play the audio which notify user speech recognition is over
     *
     * @param listener
     */
    public void playOver(MediaPlayer.OnCompletionListener listener) {
        release();
        if (null == mOverPlayer) {
            mOverPlayer = MediaPlayer.create(SpeechManager.getInstance().getContext(),
                    SpeechManager.getInstance().getContext().getResources()
                            .getIdentifier("asrstop", "raw", SpeechManager.getInstance().getContext().getPackageName()));
        }
        if (null != mOverPlayer) {
            mOverPlayer.setOnCompletionListener(listener);
            mOverPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mOverPlayer.start();
                }
            });
        } else {
            listener.onCompletion(mOverPlayer);
        }
    }

    /**
     * play the audio for the given error
     *
     * @param listener
     * @param errorCode
     */
    public void playError(MediaPlayer.OnCompletionListener listener, int errorCode) {
        release();
        if (null == mErrorPlayer) {
            // Default cue when errorCode matches no case; for example 105 picks network_retry,
            // while 999 keeps music_no_data.
            String musicName = "music_no_data";
            switch (errorCode) {
                case ERROR_8011:
                    musicName = "music_not_found";
                    break;
                case ERROR_8012:
                    musicName = "music_no_data";
                    break;
                case ERROR_8013:
                    musicName = "server_timeout";
                    break;
                case ERROR_NETWORK_WEAK:
                    musicName = "network_weak";
                    break;
                case ERROR_NETWORK_RETRY:
                    musicName = "network_retry";
                    break;
                case ERROR_RECORD_ERROR:
                    musicName = "record_error";
                    break;
            }
            mErrorPlayer = MediaPlayer.create(SpeechManager.getInstance().getContext(),
                    SpeechManager.getInstance().getContext().getResources()
                            .getIdentifier(musicName, "raw", SpeechManager.getInstance().getContext().getPackageName()));
        }
        if (mErrorPlayer != null) {
            mErrorPlayer.setOnCompletionListener(listener);
            mErrorPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mErrorPlayer.start();
                }
            });
        } else {
            listener.onCompletion(mErrorPlayer);
        }
    }

    /**
     * release resource
     */
    public void release() {
        // Listeners are removed before release so a freed player can no longer call the caller's
        // listener; each field is then nulled so the next play call creates a new player.
        if (mBeginPlayer != null) {
            mBeginPlayer.setOnPreparedListener(null);
            mBeginPlayer.setOnCompletionListener(null);
            mBeginPlayer.release();
            mBeginPlayer = null;
        }
        if (mOverPlayer != null) {
            mOverPlayer.setOnPreparedListener(null);
            mOverPlayer.setOnCompletionListener(null);
            mOverPlayer.release();
            mOverPlayer = null;
        }
        if (mErrorPlayer != null) {
            mErrorPlayer.setOnPreparedListener(null);
            mErrorPlayer.setOnCompletionListener(null);
            mErrorPlayer.release();
            mErrorPlayer = null;
        }
    }

}
