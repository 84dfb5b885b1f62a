package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

/**
 * Plays HLS addresses (.m3u8, .m3u) and bare transport-stream files (.ts) with ExoPlayer, for
 * MediaPlayerController. The player lives on the looper of the thread that calls playUrl (the
 * MediaTask thread), or on the main looper when that thread has none; every later call comes from
 * the same thread. It uses the context SpeechManager was started with.
 */
public class ExoHlsPlayer {

    public interface OnEventPlayer {
        void onPlayError();

        void onPrepared();

        void onCompletion();
    }

    private ExoPlayer mPlayer;
    private OnEventPlayer mEventListener;
    private boolean mPrepared;

    public void setEventListener(OnEventPlayer eventListener) {
        mEventListener = eventListener;
    }

    /**
     * Loads the address and reports onPrepared once it is ready; playback waits for start().
     */
    public void playUrl(String url) {
        release();
        Context context = SpeechManager.getInstance().getContext();
        if (context == null || url == null) {
            if (mEventListener != null) {
                mEventListener.onPlayError();
            }
            return;
        }
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        mPlayer = new ExoPlayer.Builder(context).setLooper(looper).build();
        mPrepared = false;
        mPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == Player.STATE_READY && !mPrepared) {
                    mPrepared = true;
                    if (mEventListener != null) {
                        mEventListener.onPrepared();
                    }
                } else if (playbackState == Player.STATE_ENDED) {
                    if (mEventListener != null) {
                        mEventListener.onCompletion();
                    }
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                if (mEventListener != null) {
                    mEventListener.onPlayError();
                }
            }
        });
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context);
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
        MediaSource mediaSource;
        if (url.toLowerCase().contains(".m3u")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        }
        mPlayer.setPlayWhenReady(false);
        mPlayer.setMediaSource(mediaSource);
        mPlayer.prepare();
    }

    public void start() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(true);
        }
    }

    public void pause() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }
}
