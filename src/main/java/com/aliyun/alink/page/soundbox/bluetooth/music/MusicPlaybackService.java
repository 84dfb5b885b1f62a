/*
 * Android Service that owns the music and TTS player. When created, it builds a
 * MediaPlayerController and a MediaTask around it, then registers itself with ALinkManager. When
 * destroyed, it undoes both. Its playback methods hand commands to the MediaTask, so they return
 * at once and the work runs later on the task's thread. Controller events go to at most one
 * onMusicPlayEventListener.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.aliyun.alink.pal.business.ALinkManager;

public class MusicPlaybackService extends Service {
    private MediaPlayerController mMediaPlayerController;
    private String mPlayerUrl;

    private MediaTask mMediaTask;

    /**
     * A later setMusicPlayEventListener call replaces this listener, and null stops forwarding;
     * each callback checks for null.
     */
    private onMusicPlayEventListener mMusicPlayEventListener;

    public void setMusicPlayEventListener(onMusicPlayEventListener playEventListener) {
        mMusicPlayEventListener = playEventListener;
    }

    public interface onMusicPlayEventListener {
        void onPlayMusicPrepared();

        void onPlayMusicError();

        void onPlayMusicComplete();

        void onMusicPosition(MediaPlayer mp, int position);

        void onMusicSeekCompletion(MediaPlayer mp);

        void onMusicDuration(MediaPlayer mp, int duration);

        void onTTSPrepared();

        void onTTSComplete();
    }

    @Override
    public void onDestroy() {
        // Media is torn down before unregistering, and afterwards every delegating method does
        // nothing because mMediaTask is null.
        destroyMedia();
        ALinkManager.getInstance().setMusicPlaybackService(null);
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        // createMedia runs before the service registers itself, so it is registered only once its
        // task exists.
        createMedia();
        ALinkManager.getInstance().setMusicPlaybackService(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if its process is killed; the
        // intent is not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public void createMedia() {
        mMediaPlayerController = new MediaPlayerController();
        mMediaTask = new MediaTask(mMediaPlayerController);
        mMediaPlayerController.setMediaPlayerListener(new MediaPlayerController.MediaPlayerListener() {
            @Override
            public void onMusicCompletion() {
                // A finished track queues a release on the task thread and clears mPlayerUrl
                // before the listener hears of completion.
                destroyMusic();
                if (mMusicPlayEventListener != null) {
                    mMusicPlayEventListener.onPlayMusicComplete();
                }
            }

            @Override
            public void onMusicPrepared() {
                if (mMusicPlayEventListener != null) {
                    mMusicPlayEventListener.onPlayMusicPrepared();
                }
            }

            @Override
            public void onMusicError() {
                if (mMusicPlayEventListener != null) {
                    mMusicPlayEventListener.onPlayMusicError();
                }
            }

            @Override
            public void onMusicPosition(MediaPlayer mp, int position) {
                if (mMusicPlayEventListener != null) {
                    mMusicPlayEventListener.onMusicPosition(mp, position);
                }
            }

            @Override
            public void onMusicSeekCompletion(MediaPlayer mp) {
                if (mMusicPlayEventListener != null) {
                    mMusicPlayEventListener.onMusicSeekCompletion(mp);
                }
            }

            @Override
            public void onMusicDuration(MediaPlayer mp, int duration) {
                if (mMusicPlayEventListener != null) {
                    mMusicPlayEventListener.onMusicDuration(mp, duration);
                }
            }

            // The MediaPlayer argument is dropped, because the listener's TTS methods take none.
            @Override
            public void onTTSCompletion(MediaPlayer mp) {
                if (mMusicPlayEventListener != null) {
                    mMusicPlayEventListener.onTTSComplete();
                }
            }

            @Override
            public void onTTSPrepared(MediaPlayer mp) {
                if (mMusicPlayEventListener != null) {
                    mMusicPlayEventListener.onTTSPrepared();
                }
            }
        });
    }

    private void destroyMedia() {
        if (mMediaPlayerController != null) {
            // The listener is detached first so that controller events after teardown are not
            // forwarded; MediaTask.destroy then quits its thread and drops commands still queued.
            mMediaPlayerController.setMediaPlayerListener(null);
            mMediaPlayerController = null;
        }
        if (mMediaTask != null) {
            mMediaTask.destroy();
        }
        mMediaTask = null;
    }

    public boolean isPause(){
        // Returns false when media is torn down, as well as when the controller reports no pause.
        return mMediaPlayerController != null && mMediaPlayerController.isMusicPause();
    }

    public boolean isPlaying(){
        return mMediaPlayerController != null && mMediaPlayerController.isMusicPlaying();
    }

    public void playTTS(String url) {
        if (mMediaTask != null) {
            mMediaTask.playTTS(url);
        }
    }

    public void playTTSAndMusic(String ttsUrl, String musicUrl) {
        if (mMediaTask != null) {
            mMediaTask.playTTSAndMusic(ttsUrl, musicUrl);
        }
    }

    public void playMusic(String url) {
        if (mMediaTask != null) {
            mMediaTask.playMusic(url);
        }
    }

    public void pauseMusic() {
        if (mMediaTask != null) {
            mMediaTask.pause();
        }
    }

    public void startMusic() {
        if (mMediaTask != null) {
            // Delay 0 queues the start at once and replaces any start still pending from
            // startMusic(int).
            mMediaTask.start(0);
        }
    }

    public void removeStartMusic() {
        if (mMediaTask != null) {
            mMediaTask.removeStartCmd();
        }
    }

    /**
     * delayTime is in ms; removeStartMusic can withdraw a start that has not yet run.
     */
    public void startMusic(int delayTime) {
        if (mMediaTask != null) {
            mMediaTask.start(delayTime);
        }
    }

    public void seekMusicTo(int position) {
        if (mMediaTask != null) {
            mMediaTask.seekTo(position);
        }
    }

    public void destroyMusic() {
        if (mMediaTask != null) {
            mMediaTask.release();
        }
        mPlayerUrl = null;
    }

    /**
     * Unlike destroyMusic, this also frees the TTS player and leaves mPlayerUrl unchanged.
     */
    public void stopMedia() {
        if (mMediaTask != null) {
            mMediaTask.stopMedia();
        }
    }

    private void resumeMusic() {
        if (isPause()) {
            startMusic();
        }
    }
}
