/*
 * Handles media-button broadcasts. On the release of a play/pause, stop, pause or play key it
 * calls SpeechManager.operaSpeech and then broadcasts the stop-media and animation-start actions.
 * A static timestamp, shared by all instances, lets this happen at most once per 3 seconds. Other
 * actions, other keys and key-down events are only logged.
 */
package com.quavidex.btxinsmart.aliyun;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.aliyun.alink.page.soundbox.bluetooth.music.SpeechManager;
import com.quavidex.btxinsmart.utils.Constants;

/**
 * Des:监听广播
 */
@SuppressLint("InlinedApi")
public class SpeechIntentReceiver extends BroadcastReceiver {
    private static final String TAG = SpeechIntentReceiver.class.getSimpleName();
    /**
     * Static so the 3 s window holds across receiver instances. It starts at 0, so the first
     * accepted press always passes.
     */
    private static long lastTime = 0L;
    public SpeechIntentReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            logShow("intent is null");
        } else {
            logShow("onReceive: " + intent.getAction() );
            // The key event is read from the extras, so a media-button intent without extras is
            // skipped.
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) && intent.getExtras() != null) {
                KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                // Acting only on ACTION_UP makes a press-and-release count once, not twice.
                if ( keyEvent != null && KeyEvent.ACTION_UP == keyEvent.getAction()) {
                    logShow("keyEvent: "+keyEvent.getKeyCode());
                        // media keys fall through to log every matching name; other keys are ignored
                        switch (keyEvent.getKeyCode()) {
                            // Tracing the fall-through: PLAY_PAUSE logs three names, STOP logs
                            // two, PAUSE logs one and PLAY logs none. All four then reach the
                            // throttle below.
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                logShow("KEYCODE_MEDIA_PLAY_PAUSE");
                            case KeyEvent.KEYCODE_MEDIA_STOP:
                                logShow("KEYCODE_MEDIA_STOP");
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                logShow("KEYCODE_MEDIA_PAUSE");
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                break;
                            default:
                                // Other keys return here, before lastTime is read or written, so
                                // they never affect the window.
                                return;
                        }
                        logShow("KEYCODE_MEDIA_PLAY");
                        long time = System.currentTimeMillis();
                        logShow("time:" + time);
                        logShow("lastTime:" + lastTime);
                        // With lastTime 8000, a press at 10000 gives 2000 ms, which is not above
                        // 3000, so it is skipped and lastTime stays 8000. The window is measured
                        // from the last accepted press, not from the last press.
                        if ( (time - lastTime) > 3000 ) {
                            logShow("operaSpeech");
                            lastTime = time;
                            // Runs only when the press is accepted. Both broadcasts go out through
                            // the receiving context, after the speech call.
                            SpeechManager.getInstance().operaSpeech();
                            context.sendBroadcast(new Intent(Constants.ACTION_STOP_MEDIA));
                            context.sendBroadcast(new Intent(Constants.ACTION_ANIM_START));
                        }
                }
            }
        }
    }

    private void logShow(String info){
        Log.e(TAG, info );
    }
}
