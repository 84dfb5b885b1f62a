/*
 * Declares the calls through which a caller hands the controller one callback object for each kind
 * of speaker reading: EQ mode, volume, pairing, box mode, channel, firmware version, deputy-box
 * connection, play status and radio frequencies. BaseHomeFragment implements every one of these
 * callback types and takes its instance from CSmartApplication, so a fragment can pass itself to
 * any of these methods.
 */
package com.quavidex.btxinsmart.controller;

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

public interface DeviceController {
    void onGetEqMode(GetEqMode mGetEqMode);

    void onGetVolume(GetVolume mGetVolume);

    //蓝牙双模配对
    void getPariedBox(PariedBox mPariedBox, boolean isCheckBack);

    void onGetBoxMode( GetBoxMode mGetBoxMode);

    void onGetChannle(GetChannle mGetChannle);

    void onGetDeviceVersion(GetDeviceVersion mGetDeviceVersion);

    void onSetConnectDeputyBox(SetConnectDeputyBox mSetConnectDeputyBox);

    //播放状态
    void onPlayStatus(OnPlayStatusListener mOnPlayStatusListener);

    //收音机的控制
    void onRadioCurrencePlayFrequence(RadioCurrencePlayFrequence mRadioCurrencePlayFrequence);
    void onRadioCurrenceSearchFrequence(RadioCurrenceSearchFrequence mRadioCurrenceSearchFrequence);
    void onRadioCurrentFrequency(RadioCurrentFrequencyListener listener);
}
