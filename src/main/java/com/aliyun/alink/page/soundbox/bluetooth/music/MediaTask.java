/*
 * Runs playback commands one at a time on a background HandlerThread, so callers never wait on the
 * player. Each public method builds a Message and queues it on TaskHandler. TaskHandler then calls
 * the matching MediaPlayerController method on that thread, in queue order. Play requests replace
 * a pending request of the same kind, and music play waits a few seconds for the controller to be
 * ready. A progress poll repeats every second from a play until release or stop, and after destroy
 * every public method does nothing.
 */
package com.aliyun.alink.page.soundbox.bluetooth.music;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.aliyun.alink.page.soundbox.bluetooth.tools.CommonHandler;

public class MediaTask implements CommonHandler.MessageHandler {
    /**
     * Handler on the background looper; destroy sets it to null, and each public method checks it,
     * so later calls are dropped.
     */
    private TaskHandler mHandler;
    private CommonHandler mUiHandler;

    private HandlerThread mHandlerThread;
    private int mThreadCount;

    private MediaPlayerController mMediaPlayerController;

    /**
     * Gap between progress polls, and also the delay before the first poll after a play.
     */
    private static final int MAX_POSITION_TIME = 1000; // 1000ms

    private static final int COMMAND_MUSIC_PLAY = 101;
    private static final int COMMAND_MUSIC_STOP = 102;
    private static final int COMMAND_MUSIC_START = 103;
    private static final int COMMAND_MUSIC_PAUSE = 104;
    private static final int COMMAND_MUSIC_RELEASE = 105;
    private static final int COMMAND_STOP_MEDIA = 106;
    private static final int COMMAND_WAIT_MUSIC_PLAY = 107;
    private static final int COMMAND_TTS_PLAY = 108;
    private static final int COMMAND_TTS_MUSIC_PLAY = 109;
    private static final int COMMAND_UPDATE_PROGRESS = 110;
    private static final int COMMAND_SEEK_TO = 111;

    public MediaTask(MediaPlayerController mediaPlayerController) {
        mMediaPlayerController = mediaPlayerController;
        initHandler();
    }

    private void initHandler() {
        initThreadHandler("MediaTask-" + mThreadCount);
        mUiHandler = new CommonHandler(Looper.getMainLooper(), this);
    }

    private void changeThread() {
        mThreadCount++;
        cancel();
        initThreadHandler("MediaTask-" + mThreadCount);
    }

    private void initThreadHandler(String threadName) {
        mHandlerThread = new HandlerThread(threadName, Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        // getLooper is called only after start, because the thread's looper exists only once the
        // thread runs; getLooper waits until it is ready.
        mHandler = new TaskHandler(mHandlerThread.getLooper());
    }

    private void cancel() {
        // quit stops the looper and throws away queued messages, so pending plays, seeks and polls
        // are lost; onCancelled runs in either branch.
        if (mHandlerThread != null && !mHandlerThread.isInterrupted()) {
            try {
                mHandlerThread.quit();
                mHandlerThread.interrupt();
            } catch (SecurityException sex) {
                sex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        onCancelled();
    }

    /**
     * Hook for subclasses, run at the end of every cancel.
     */
    protected void onCancelled() {

    }

    public void playTTS(String url) {
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = COMMAND_TTS_PLAY;
            msg.obj = url;

            // Dropping a queued TTS request first means that if several arrive before the thread
            // reaches them, only the newest URL plays.
            mHandler.removeMessages(COMMAND_TTS_PLAY);
            mHandler.sendMessage(msg);
        }
    }

    public void playTTSAndMusic(String ttsUrl, String musicUrl) {
        if (mHandler != null) {
            // MusicParam carries both URLs in msg.obj; the handler passes them to the controller
            // in one call and then starts progress polling.
            MusicParam param = new MusicParam(ttsUrl, musicUrl);
            Message msg = new Message();
            msg.what = COMMAND_TTS_MUSIC_PLAY;
            msg.obj = param;

            mHandler.removeMessages(COMMAND_TTS_MUSIC_PLAY);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * If the controller cannot play yet, the URL is re-posted one second later as
     * COMMAND_WAIT_MUSIC_PLAY. Its handler calls back here on the task thread with the number of
     * waits so far and checks again.
     */
    public void playMusic(String url) {
        playMusic(url, 0);
    }

    /**
     * Each wait message carries waits+1 in arg1, and one is sent only while waits is at most 3.
     * The first call sends 1, then callbacks with 1, 2 and 3 send 2, 3 and 4. The call with 4
     * sends nothing, so the URL is dropped after about four one-second waits.
     */
    private void playMusic(String url, int waits) {
        if (mHandler != null) {
            if (mMediaPlayerController.musicCanPlay()) {
                Message msg = new Message();
                msg.what = COMMAND_MUSIC_PLAY;
                msg.obj = url;

                mHandler.removeMessages(COMMAND_MUSIC_PLAY);
                mHandler.sendMessage(msg);
            } else {
                // Clearing an earlier wait lets a newer URL take over the retry chain rather than
                // running two chains.
                mHandler.removeMessages(COMMAND_WAIT_MUSIC_PLAY);
                Message msg = new Message();
                msg.what = COMMAND_WAIT_MUSIC_PLAY;
                msg.obj = url;

                int count = waits;
                if (count <= 3) {
                    count += 1;
                    msg.arg1 = count;
                    mHandler.sendMessageDelayed(msg, 1000);
                }
            }
        }
    }

    /**
     * delay is in ms, and zero or below queues the start at once. A pending start is replaced, so
     * only the last call takes effect, and removeStartCmd can still cancel it.
     */
    public void start(int delay) {
        if (mHandler != null) {
            mHandler.removeMessages(COMMAND_MUSIC_START);
            if (delay > 0) {
                mHandler.sendEmptyMessageDelayed(COMMAND_MUSIC_START, delay);
            } else {
                mHandler.sendEmptyMessage(COMMAND_MUSIC_START);
            }
        }
    }

    public void removeStartCmd() {
        if (mHandler != null) {
            mHandler.removeMessages(COMMAND_MUSIC_START);
        }
    }

    /**
     * Pause, release and stop are not deduplicated; each call adds one message, which runs after
     * those already waiting.
     */
    public void pause() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(COMMAND_MUSIC_PAUSE);
        }
    }

    public void seekTo(int position) {
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = COMMAND_SEEK_TO;
            msg.arg1 = position;
            // A seek still queued is replaced by this newer one, so a burst of seeks ends at the
            // last position.
            mHandler.removeMessages(COMMAND_SEEK_TO);
            mHandler.sendMessage(msg);
        }
    }

    public void release() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(COMMAND_MUSIC_RELEASE);
        }
    }

    public void stopMedia() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(COMMAND_STOP_MEDIA);
        }
    }

    /**
     * cancel discards the thread's queue, so commands sent before destroy but not yet run never
     * reach the controller.
     */
    public void destroy() {
        cancel();
        mHandler = null;
        mUiHandler = null;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case COMMAND_MUSIC_PLAY:
                break;
        }
    }

    private class TaskHandler extends Handler {

        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMMAND_TTS_PLAY:
                    if (mMediaPlayerController != null) {
                        mMediaPlayerController.playTTS((String) msg.obj);
                    }
                    break;
                case COMMAND_TTS_MUSIC_PLAY:
                    if (mMediaPlayerController != null) {
                        MusicParam param = (MusicParam) msg.obj;
                        mMediaPlayerController.playTTSAndMusic(param.mTTSUrl, param.mMusicUrl);
                        // Removing the old poll keeps a single poll chain; its first tick comes
                        // one second after the play call returns.
                        removeMessages(COMMAND_UPDATE_PROGRESS);
                        sendEmptyMessageDelayed(COMMAND_UPDATE_PROGRESS, MAX_POSITION_TIME);
                    }
                    break;
                case COMMAND_MUSIC_PLAY:
                    if (mMediaPlayerController != null) {
                        mMediaPlayerController.playMusic((String) msg.obj);
                        removeMessages(COMMAND_UPDATE_PROGRESS);
                        sendEmptyMessageDelayed(COMMAND_UPDATE_PROGRESS, MAX_POSITION_TIME);
                    }
                    break;
                case COMMAND_WAIT_MUSIC_PLAY:
                    playMusic((String) msg.obj, msg.arg1);
                    break;
                case COMMAND_MUSIC_START:
                    if (mMediaPlayerController != null) {
                        mMediaPlayerController.startMusic();
                    }
                    break;
                case COMMAND_MUSIC_PAUSE:
                    if (mMediaPlayerController != null) {
                        mMediaPlayerController.pauseMusic();
                    }
                    break;
                case COMMAND_UPDATE_PROGRESS:
                    if (mMediaPlayerController != null) {
                        // The poll sends itself again after each read. Only release, stop or
                        // destroy end it, so pause leaves it running.
                        mMediaPlayerController.getMusicCurrentPosition();
                        sendEmptyMessageDelayed(COMMAND_UPDATE_PROGRESS, MAX_POSITION_TIME);
                    }
                    break;
                case COMMAND_SEEK_TO:
                    if (mMediaPlayerController != null) {
                        mMediaPlayerController.seekMusicTo(msg.arg1);
                    }
                    break;
                case COMMAND_MUSIC_RELEASE:
                    // Polling stops first, so no position read is left queued behind a released
                    // player.
                    removeMessages(COMMAND_UPDATE_PROGRESS);
                    if (mMediaPlayerController != null) {
                        mMediaPlayerController.releaseMusic();
                    }
                    break;
                case COMMAND_STOP_MEDIA:
                    removeMessages(COMMAND_UPDATE_PROGRESS);
                    if (mMediaPlayerController != null) {
                        mMediaPlayerController.releaseMusic();
                        mMediaPlayerController.releaseTTS();
                    }
                    break;
            }
        }
    }
}
