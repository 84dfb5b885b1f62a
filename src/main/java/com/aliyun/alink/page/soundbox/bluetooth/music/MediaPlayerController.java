/*
 * Plays one music track and one spoken prompt (TTS) side by side and reports their events to a
 * single MediaPlayerListener. playMusic picks an ExoHlsPlayer for HLS-looking URLs and an Android
 * MediaPlayer otherwise, and mMusicState follows the track from preparation through prepared,
 * started and paused to released. On the MediaPlayer path the prepared callback only records and
 * reports readiness; playback begins when startMusic is called. When a prompt becomes ready any
 * playing music is paused, and playTTSAndMusic chains a new track after the prompt. The release
 * methods clear listeners before freeing a player, so a freed player no longer drives this state.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

public class MediaPlayerController {


    /**
     * STATUS_PLAYER_* say which engine holds the current track and steer startMusic and
     * pauseMusic; MEDIA_STATUS_* record whether speech or music was last set up.
     */
    private static final int STATUS_PLAYER_NORMAL = 301;
    private static final int STATUS_PLAYER_HLS = 302;
    private static final int MEDIA_STATUS_TTS = 201;
    private static final int MEDIA_STATUS_MUSIC = 202;
    private static final int MEDIA_STATUS_IDLE = 203;

    /**
     * Music lifecycle values for mMusicState: CREATE while preparing, PLAY once prepared but not
     * started, START while playing, PAUSE, DESTROY with no track, and PAUSE_MUSIC_NO_PREPARED when
     * a pause arrives before preparation finishes.
     */
    private static final int STATE_MUSIC_CREATE = 101;
    private static final int STATE_MUSIC_PLAY = 102;
    private static final int STATE_MUSIC_START = 103;
    private static final int STATE_MUSIC_PAUSE = 104;
    private static final int STATE_MUSIC_DESTROY = 105;
    private static final int STATE_PAUSE_MUSIC_NO_PREPARED = 106;

    private MediaPlayer mMusicPlayer;
    private ExoHlsPlayer mExoPlayer;
    private MediaPlayer mTTSPlayer;
    private MediaPlayerListener mMediaPlayerListener;
    /**
     * Starts at DESTROY, so before any track musicCanPlay is true and isMusicPlaying is false.
     */
    private int mMusicState = STATE_MUSIC_DESTROY;
    private int mMediaStatus;
    /**
     * Cached position in milliseconds, reset to 0 on prepare, completion and error but kept by
     * releaseMusic.
     */
    private int mCurrentPosition;
    /**
     * Set when the MediaPlayer path reports ready and zeroed by releaseMusic; the HLS path never
     * sets it.
     */
    private int mDuration;
    private int mPlayerStatus;
    private String mPlayUrl;

    public void setMediaPlayerListener(MediaPlayerListener mediaPlayerListener) {
        this.mMediaPlayerListener = mediaPlayerListener;
    }

    /**
     * whether the music can play
     *
     * @return
     */
    public boolean musicCanPlay() {
        // False only while a track is preparing or prepared but not started; true when playing,
        // paused, released or paused before preparation.
        return STATE_MUSIC_CREATE != this.mMusicState && STATE_MUSIC_PLAY != this.mMusicState;
    }

    /**
     * whether the music is playing
     *
     * @return
     */
    public boolean isMusicPlaying() {
        return STATE_MUSIC_START == this.mMusicState;
    }

    /**
     * whether the music is pause
     *
     * @return
     */
    public boolean isMusicPause() {
        return STATE_MUSIC_PAUSE == this.mMusicState;
    }

    /**
     * get the current position of music play
     *
     * @return
     */
    public int getMusicCurrentPosition() {
        // Queries the player only while playing; otherwise, or on the HLS path where mMusicPlayer
        // is null, the last cached value is returned, and only a fresh reading is sent to
        // onMusicPosition.
        if (isMusicPlaying() && mMusicPlayer != null) {
            mCurrentPosition = mMusicPlayer.getCurrentPosition();
            if (mMediaPlayerListener != null && STATE_MUSIC_START == mMusicState) {
                mMediaPlayerListener.onMusicPosition(mMusicPlayer, mCurrentPosition);
            }
        }
        return mCurrentPosition;
    }

    /**
     * get the duration of music resource
     *
     * @return
     */
    public int getMusicDuration() {
        // Re-sends the cached duration to the listener only when it is above 0 and a MediaPlayer
        // exists; it is 0 before preparation, after releaseMusic and on the HLS path.
        if (mDuration > 0 && mMediaPlayerListener != null && mMusicPlayer != null) {
            mMediaPlayerListener.onMusicDuration(mMusicPlayer, mDuration);
        }
        return mDuration;
    }

    /**
     * play music
     *
     * @param url
     */
    public void playMusic(final String url) {
        mPlayerStatus = STATUS_PLAYER_NORMAL;
        mPlayUrl = url;
        // HLS is chosen only on API 16 and up, by the extension of the URL's path in any case.
        // Example: "a.m3u8?x=1" and "a.Ts" match; "http://x.tstatic.com/a.mp3" does not.
        String path = TextUtils.isEmpty(url) ? null : Uri.parse(url).getPath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && path != null && (path.toLowerCase().endsWith(".m3u8")
                || path.toLowerCase().endsWith(".ts") || path.toLowerCase().endsWith(".m3u"))) {
            mPlayerStatus = STATUS_PLAYER_HLS;
        }
        // releaseMusic tests both player fields rather than mPlayerStatus, so the previous track
        // is freed even when this call switches engines; any state it sets is overwritten next.
        releaseMusic();
        try {
            // Set before the asynchronous preparation so that a pauseMusic call meanwhile turns it
            // into PAUSE_MUSIC_NO_PREPARED.
            mMusicState = STATE_MUSIC_CREATE;
            if (STATUS_PLAYER_HLS == mPlayerStatus) {
                mExoPlayer = new ExoHlsPlayer();
                mMediaStatus = MEDIA_STATUS_MUSIC;
                mExoPlayer.setEventListener(new ExoHlsPlayer.OnEventPlayer() {
                    @Override
                    public void onPlayError() {
                        mCurrentPosition = 0;
                        // Frees the HLS player and moves the state to DESTROY before the error is
                        // reported.
                        releaseMusic();
                        if (mMediaPlayerListener != null) {
                            mMediaPlayerListener.onMusicError();
                        }
                    }

                    @Override
                    public void onPrepared() {
                        mCurrentPosition = 0;
                        // A pause requested during preparation keeps that state and withholds the
                        // prepared report; startMusic sends it later.
                        if (STATE_PAUSE_MUSIC_NO_PREPARED != mMusicState) {
                            mMusicState = STATE_MUSIC_PLAY;
                            if (mMediaPlayerListener != null) {
                                mMediaPlayerListener.onMusicPrepared();
                            }
                        }
                    }

                    @Override
                    public void onCompletion() {
                        mCurrentPosition = 0;
                        if (mMediaPlayerListener != null) {
                            mMediaPlayerListener.onMusicCompletion();
                        }
                    }
                });
                mExoPlayer.playUrl(url);
            } else {
                mMusicPlayer = new MediaPlayer();
                mMediaStatus = MEDIA_STATUS_MUSIC;
                mMusicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mCurrentPosition = 0;
                        if (mMediaPlayerListener != null) {
                            mMediaPlayerListener.onMusicCompletion();
                        }
                    }
                });

                mMusicPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        mCurrentPosition = 0;
                        releaseMusic();
                        if (mMediaPlayerListener != null) {
                            mMediaPlayerListener.onMusicError();
                        }
                        // releaseMusic has already removed the completion listener, so returning
                        // false does not lead to an onMusicCompletion after the error.
                        return false;
                    }
                });

                mMusicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mCurrentPosition = 0;
                        if (STATE_PAUSE_MUSIC_NO_PREPARED != mMusicState) {
                            mMusicState = STATE_MUSIC_PLAY;
                            if (mMediaPlayerListener != null) {
                                mMediaPlayerListener.onMusicPrepared();
                            }
                            // Read here only once prepared; if a pause was pending, startMusic
                            // reads it instead.
                            mDuration = mMusicPlayer.getDuration();
                            if (mMediaPlayerListener != null) {
                                mMediaPlayerListener.onMusicDuration(mp, mDuration);
                            }
                        }
                    }
                });

                mMusicPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        if (mMediaPlayerListener != null) {
                            mMediaPlayerListener.onMusicSeekCompletion(mp);
                        }
                    }
                });
                // setDataSource can throw for a bad URL; the catch below releases and reports
                // onMusicError before playMusic returns.
                mMusicPlayer.setDataSource(url);
                mMusicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Returns at once; the prepared or error listener above fires later.
                mMusicPlayer.prepareAsync();
            }
        } catch (Exception e) {
            releaseMusic();
            if (mMediaPlayerListener != null) {
                mMediaPlayerListener.onMusicError();
            }
        }
    }

    /**
     * seek music position
     *
     * @param seekTime
     */
    public void seekMusicTo(int seekTime) {
        // Only the MediaPlayer path seeks, so for an HLS track this does nothing; seekTime is in
        // milliseconds and completion arrives through onMusicSeekCompletion.
        if (mMusicPlayer != null) {
            mMusicPlayer.seekTo(seekTime);
        }
    }

    /**
     * play tts
     *
     * @param ttsUrl
     */
    public void playTTS(String ttsUrl) {
        // Stops any prompt still in progress; music is left alone until the new prompt is
        // prepared.
        releaseTTS();
        try {
            mTTSPlayer = new MediaPlayer();
            mTTSPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    releaseTTS();
                    if (mMediaPlayerListener != null) {
                        mMediaPlayerListener.onTTSCompletion(mp);
                    }
                }
            });

            mTTSPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // A failed prompt is reported through onTTSCompletion like a finished one, so
                    // listeners cannot tell the two apart by callback.
                    releaseTTS();
                    if (mMediaPlayerListener != null) {
                        mMediaPlayerListener.onTTSCompletion(mp);
                    }
                    return false;
                }
            });
            mTTSPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // pauseWhenTTS is used instead of pauseMusic because pauseMusic calls
                    // releaseTTS, which would null mTTSPlayer before the start call below. Nothing
                    // in this class resumes the music after the prompt ends.
                    if (isMusicPlaying()) {
                        pauseWhenTTS();
                    }
                    mTTSPlayer.start();
                    if (mMediaPlayerListener != null) {
                        mMediaPlayerListener.onTTSPrepared(mp);
                    }
                }
            });
            mTTSPlayer.setDataSource(ttsUrl);
            mTTSPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mTTSPlayer.prepareAsync();
        } catch (Exception e) {
            releaseTTS();
            if (mMediaPlayerListener != null) {
                // No player exists here, so the listener receives null as its MediaPlayer
                // argument.
                mMediaPlayerListener.onTTSCompletion(null);
            }
        }
    }

    /**
     * play tts and music
     *
     * @param ttsUrl
     * @param musicUrl
     */
    public void playTTSAndMusic(final String ttsUrl, final String musicUrl) {
        // musicUrl plays after the speech whether the speech completes, fails or cannot be set up.
        mPlayUrl = musicUrl;
        releaseTTS();
        try {
            mTTSPlayer = new MediaPlayer();
            // Unlike playTTS, this records the speech status; releaseTTS resets it to idle when
            // the prompt is freed.
            mMediaStatus = MEDIA_STATUS_TTS;
            mTTSPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // releaseTTS runs first so the finished prompt is freed before playMusic
                    // replaces any current track with musicUrl.
                    releaseTTS();
                    playMusic(musicUrl);
                }
            });

            mTTSPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    releaseTTS();
                    playMusic(musicUrl);
                    return false;
                }
            });
            mTTSPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // A track playing at this moment is paused, then discarded when playMusic runs
                    // after the prompt.
                    if (isMusicPlaying()) {
                        pauseWhenTTS();
                    }
                    mTTSPlayer.start();
                    if (mMediaPlayerListener != null) {
                        mMediaPlayerListener.onTTSPrepared(mp);
                    }
                }
            });
            mTTSPlayer.setDataSource(ttsUrl);
            mTTSPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mTTSPlayer.prepareAsync();
        } catch (Exception e) {
            releaseTTS();
            playMusic(musicUrl);
        }
    }

    /**
     * start music
     */
    public void startMusic() {
        // Acts only in PAUSE, PLAY or PAUSE_MUSIC_NO_PREPARED; in CREATE, START or DESTROY nothing
        // happens. Example: playMusic sets CREATE, pauseMusic turns it into
        // PAUSE_MUSIC_NO_PREPARED, the prepared callback stays silent, the first startMusic moves
        // to PAUSE and reports prepared, and a second startMusic starts playback.
        if (STATUS_PLAYER_HLS == mPlayerStatus) {
            if (mExoPlayer != null) {
                if (STATE_MUSIC_PAUSE == mMusicState || STATE_MUSIC_PLAY == mMusicState) {
                    mMusicState = STATE_MUSIC_START;
                    mExoPlayer.start();
                } else if (STATE_PAUSE_MUSIC_NO_PREPARED == mMusicState) {
                    // paused before prepared: report prepared but stay paused
                    mMusicState = STATE_MUSIC_PAUSE;
                    if (mMediaPlayerListener != null) {
                        mMediaPlayerListener.onMusicPrepared();
                    }
                }
            }
        } else {
            if (mMusicPlayer != null) {
                if (STATE_MUSIC_PAUSE == mMusicState || STATE_MUSIC_PLAY == mMusicState) {
                    mMusicState = STATE_MUSIC_START;
                    mMusicPlayer.start();
                } else if (STATE_PAUSE_MUSIC_NO_PREPARED == mMusicState) {
                    // paused before prepared: report prepared but stay paused
                    mMusicState = STATE_MUSIC_PAUSE;
                    if (mMediaPlayerListener != null) {
                        mMediaPlayerListener.onMusicPrepared();
                    }
                    // Read here because the prepared callback skipped it while the pause was
                    // pending.
                    mDuration = mMusicPlayer.getDuration();
                    if (mMediaPlayerListener != null) {
                        mMediaPlayerListener.onMusicDuration(mMusicPlayer, mDuration);
                    }
                }
            }
        }
    }

    /**
     * pause music
     */
    public void pauseMusic() {
        // Pausing also stops the prompt; since releaseTTS removes its listeners, a track queued by
        // playTTSAndMusic is never started.
        releaseTTS();
        if (STATUS_PLAYER_HLS == mPlayerStatus) {
            if (mExoPlayer != null) {
                if (isMusicPlaying()) {
                    mMusicState = STATE_MUSIC_PAUSE;
                    mExoPlayer.pause();
                } else if (STATE_MUSIC_CREATE == mMusicState || STATE_MUSIC_PLAY == mMusicState) {
                    // A pause before playback begins is remembered instead of calling pause on a
                    // player that has not started.
                    mMusicState = STATE_PAUSE_MUSIC_NO_PREPARED;
                }
            }
        } else {
            if (mMusicPlayer != null) {
                if (isMusicPlaying()) {
                    mMusicState = STATE_MUSIC_PAUSE;
                    mMusicPlayer.pause();
                } else if (STATE_MUSIC_CREATE == mMusicState || STATE_MUSIC_PLAY == mMusicState) {
                    mMusicState = STATE_PAUSE_MUSIC_NO_PREPARED;
                }
            }
        }
    }

    /**
     * pause music when tts
     */
    private void pauseWhenTTS() {
        // Same transitions as pauseMusic without releasing the prompt; a change to one should be
        // made in both.
        if (STATUS_PLAYER_HLS == mPlayerStatus) {
            if (mExoPlayer != null) {
                if (isMusicPlaying()) {
                    mMusicState = STATE_MUSIC_PAUSE;
                    mExoPlayer.pause();
                } else if (STATE_MUSIC_CREATE == mMusicState || STATE_MUSIC_PLAY == mMusicState) {
                    mMusicState = STATE_PAUSE_MUSIC_NO_PREPARED;
                }
            }
        } else {
            if (mMusicPlayer != null) {
                if (isMusicPlaying()) {
                    mMusicState = STATE_MUSIC_PAUSE;
                    mMusicPlayer.pause();
                } else if (STATE_MUSIC_CREATE == mMusicState || STATE_MUSIC_PLAY == mMusicState) {
                    mMusicState = STATE_PAUSE_MUSIC_NO_PREPARED;
                }
            }
        }
    }

    /**
     * release music resource
     */
    public void releaseMusic() {
        // The released track's duration is not reported for the next one.
        mDuration = 0;
        // Listeners are cleared first so the reset and release below cannot call back into this
        // controller.
        if (mMusicPlayer != null) {
            mMusicPlayer.setOnSeekCompleteListener(null);
            mMusicPlayer.setOnCompletionListener(null);
            mMusicPlayer.setOnPreparedListener(null);
            mMusicPlayer.setOnErrorListener(null);
            try {
                if (mMusicPlayer.isPlaying()) {
                    mMusicPlayer.pause();
                }
                mMusicPlayer.reset();
                mMusicPlayer.release();
                mMusicState = STATE_MUSIC_DESTROY;
                mMediaStatus = MEDIA_STATUS_IDLE;
            } catch (Exception e) {
                mMusicState = STATE_MUSIC_DESTROY;
                mMediaStatus = MEDIA_STATUS_IDLE;
                mMusicPlayer = null;
            }
            mMusicPlayer = null;
        }
        // Checked independently of mPlayerStatus; when neither player is held, mMusicState is left
        // as it is, and mCurrentPosition is never reset here.
        if (mExoPlayer != null) {
            try {
                mExoPlayer.release();
                mMusicState = STATE_MUSIC_DESTROY;
                mMediaStatus = MEDIA_STATUS_IDLE;
            } catch (Exception e) {
                mMusicState = STATE_MUSIC_DESTROY;
                mMediaStatus = MEDIA_STATUS_IDLE;
                mExoPlayer = null;
            }
            mExoPlayer = null;
        }
    }

    /**
     * release tts resource
     */
    public void releaseTTS() {
        // Clearing the completion and error listeners first also cancels the music that
        // playTTSAndMusic would start after the prompt.
        if (mTTSPlayer != null) {
            mTTSPlayer.setOnCompletionListener(null);
            mTTSPlayer.setOnPreparedListener(null);
            mTTSPlayer.setOnErrorListener(null);
            try {
                if (mTTSPlayer.isPlaying()) {
                    mTTSPlayer.pause();
                }
                mTTSPlayer.reset();
                mTTSPlayer.release();
                // Sets the media status to idle even if a music track is still playing.
                mMediaStatus = MEDIA_STATUS_IDLE;
            } catch (Exception e) {
                mMediaStatus = MEDIA_STATUS_IDLE;
            }
            mTTSPlayer = null;
        }
    }

    /**
     * Callbacks from both players. onMusicPosition and onMusicDuration are also sent by the
     * getters, not only by player events, and onTTSCompletion covers both the end of a prompt and
     * its failure.
     */
    public interface MediaPlayerListener {
        void onMusicPrepared();

        void onMusicError();

        void onMusicCompletion();

        /**
         * Sent only on the MediaPlayer path; HLS tracks cannot seek through this class.
         */
        void onMusicSeekCompletion(MediaPlayer mp);

        void onTTSPrepared(MediaPlayer mp);

        /**
         * mp is null when the prompt player could not be set up.
         */
        void onTTSCompletion(MediaPlayer mp);

        void onMusicPosition(MediaPlayer mp, int currentPosition);

        void onMusicDuration(MediaPlayer mp, int duration);

    }


}
