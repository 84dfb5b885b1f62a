package com.quavidex.btxinsmart.utils;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.service.PlayService;

/**
 * Audio focus for the phone's player, and the play/pause buttons' action.
 */
public class MusicUtils {

    private static final String TAG = MusicUtils.class.getSimpleName();

    /** Set when a short focus loss paused the player, so it resumes when focus comes back. */
    private static boolean sResumeOnGain;

    /**
     * Pauses the player when another app takes the focus; after a short loss (a call, a
     * notification) it resumes when the focus returns.
     */
    private static final AudioManager.OnAudioFocusChangeListener sFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    PlayService.IBinDer binder = getBinder();
                    if (binder == null) {
                        return;
                    }
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS:
                            sResumeOnGain = false;
                            binder.pause();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            sResumeOnGain = binder.isPlaying();
                            binder.pause();
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                            if (sResumeOnGain) {
                                sResumeOnGain = false;
                                binder.start();
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

    /** Asks for the music focus; true when it is granted. */
    public static boolean requestFocus(Context context) {
        AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return true;
        }
        int result = am.requestAudioFocus(sFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * The play/pause buttons' action: pauses what plays; otherwise takes the audio focus and
     * starts (or resumes) the player.
     */
    public static void setFous() {
        PlayService.IBinDer binder = getBinder();
        if (binder == null) {
            Log.e(TAG, "mBinder is null");
            return;
        }
        if (binder.isPlaying()) {
            binder.pause();
        } else if (requestFocus(CSmartApplication.getInstance())) {
            binder.start();
        }
    }

    private static PlayService.IBinDer getBinder() {
        CSmartApplication app = CSmartApplication.getInstance();
        return app == null ? null : app.getmBinder();
    }
}
