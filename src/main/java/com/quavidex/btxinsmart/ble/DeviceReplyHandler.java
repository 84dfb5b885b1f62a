/*
 * Runs on the looper given to the constructor, so each listener is called on that looper's thread.
 * Passing the main looper lets listeners touch views directly. For each message, the what code
 * picks one listener slot of CSmartApplication. That slot is read fresh each time, so a screen
 * that registers late still gets the next reply. Byte arguments are widened to 0–255 before being
 * passed on.
 */
package com.quavidex.btxinsmart.ble;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.inter.GetBoxMode;
import com.quavidex.btxinsmart.inter.GetChannle;
import com.quavidex.btxinsmart.inter.GetDeviceVersion;
import com.quavidex.btxinsmart.inter.GetEqMode;
import com.quavidex.btxinsmart.inter.GetVolume;
import com.quavidex.btxinsmart.inter.OnPlayStatusListener;
import com.quavidex.btxinsmart.inter.PariedBox;
import com.quavidex.btxinsmart.inter.RadioCurrencePlayFrequence;
import com.quavidex.btxinsmart.inter.RadioCurrenceSearchFrequence;
import com.quavidex.btxinsmart.inter.RadioCurrentFrequencyListener;
import com.quavidex.btxinsmart.inter.SetConnectDeputyBox;

/**
 * Hands ProtocolBtLight's reply messages (BleConstant.MSG_WHAT_*) to the listener of each kind that
 * a screen registered with CSmartApplication, the app's DeviceController. A reply with no listener
 * registered is dropped.
 */
public class DeviceReplyHandler extends Handler {

    /**
     * The looper chosen here fixes the thread of every callback below.
     */
    public DeviceReplyHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // Listeners are fetched per message rather than cached, so replacing or clearing one in
        // the application takes effect at the next reply.
        CSmartApplication app = CSmartApplication.getInstance();
        // The reply bytes arrive sign-extended.
        int arg1 = msg.arg1 & 0xFF;
        // Same masking for the second byte. For example, a raw byte 0xC8 held as -56 arrives here
        // as 200.
        int arg2 = msg.arg2 & 0xFF;
        // A what code not listed below matches no case and is ignored.
        switch (msg.what) {
            case BleConstant.MSG_WHAT_GET_CHANNEL:
                GetChannle getChannle = app.getChannleListener();
                if (getChannle != null) {
                    getChannle.onGetChannle(arg1);
                }
                break;
            case BleConstant.MSG_WHAT_IS_PAIRED_BOX:
                PariedBox pariedBox = app.getPariedBoxListener();
                if (pariedBox != null) {
                    // Any value other than the yes constant counts as not paired. The
                    // application's first-check flag is passed along unchanged.
                    pariedBox.onPariedBox(arg1 == BleConstant.RES_DATA_IS_PAIRED_BOX_YES, app.isFirstCheck());
                }
                break;
            case BleConstant.MSG_WHAT_GET_VOLUME:
                GetVolume getVolume = app.getVolumeListener();
                if (getVolume != null) {
                    getVolume.onGetVolume(arg1);
                }
                break;
            case BleConstant.MSG_WHAT_GET_EQ_MODE:
                GetEqMode getEqMode = app.getEqModeListener();
                if (getEqMode != null) {
                    getEqMode.onGetEqMode(arg1);
                }
                break;
            case BleConstant.MSG_WHAT_GET_RADIO_CURRENT_FREQUENCE:
                RadioCurrentFrequencyListener current = app.getRadioCurrentFrequencyListener();
                if (current != null) {
                    // The two bytes reach the listener as separate values from 0 to 255; they are
                    // not combined here.
                    current.onRadioCurrentFrequency(arg1, arg2);
                }
                break;
            case BleConstant.MSG_WHAT_RADIO_CURRENT_SEARCH_FREQUENCE:
                RadioCurrenceSearchFrequence search = app.getRadioCurrenceSearchFrequenceListener();
                if (search != null) {
                    search.onGetRadioCurrenceSearchFrequence(arg1, arg2);
                }
                break;
            case BleConstant.MSG_WHAT_RADIO_CURRENT_PLAY_FREQUENCE:
                RadioCurrencePlayFrequence play = app.getRadioCurrencePlayFrequenceListener();
                if (play != null) {
                    play.onGetRadioCurrencePlayFrequence(arg1, arg2);
                }
                break;
            case BleConstant.MSG_WHAT_GET_BOX_MODE:
                GetBoxMode getBoxMode = app.getBoxModeListener();
                if (getBoxMode != null) {
                    getBoxMode.onGetBoxMode(arg1);
                }
                break;
            case BleConstant.MSG_WHAT_GET_DEVICE_VERSION:
                GetDeviceVersion getDeviceVersion = app.getDeviceVersionListener();
                if (getDeviceVersion != null) {
                    // The version comes as a String in obj, and arg1 and arg2 are not used. A
                    // sender must put a String there, or the cast throws.
                    getDeviceVersion.onGetDeviceVersion((String) msg.obj);
                }
                break;
            case BleConstant.MSG_WHAT_GET_PLAY_STATUS:
                OnPlayStatusListener playStatus = app.getPlayStatusListener();
                if (playStatus != null) {
                    playStatus.onPlayStatus(arg1);
                }
                break;
            case BleConstant.MSG_WHAT_SET_CONNECT_DEPUTY_BOX:
                SetConnectDeputyBox deputyBox = app.getSetConnectDeputyBoxListener();
                if (deputyBox != null) {
                    deputyBox.onSetConnectDeputyBox(arg1);
                }
                break;
        }
    }
}
