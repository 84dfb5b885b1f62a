/*
 * Routes channel requests for the service to a single CommunciationImpLight created up front. A
 * non-null channel can come back only when the caller's Protocol is a ProtocolBtLight.
 * isCommunicte answers false unless the adapter is on and the link is ready, and only then asks
 * the light implementation.
 */
package com.quavidex.btxinsmart.ble;

import android.util.Log;

import com.quavidex.blelib.ble.bleapi.BlePublicApi;

public class CommunciationAllImp {

    private static final String TAG = "CommunciationAllImp";
    BleApi mBleApi;

    CommunciationImpLight mCommunciationImpLight;

    public CommunciationAllImp(BleApi bleApi) {

        mBleApi = bleApi;
        mCommunciationImpLight = new CommunciationImpLight(bleApi);

    }

    public synchronized Object getCommunicationChannel(String macAddr, Protocol protocol) {
        // A null address is only logged; the lookup still runs with it.
        if (macAddr == null) {
            Log.e(TAG, "removeCommunicationChannel addr == null");
        }

        if (protocol instanceof ProtocolBtLight) {
            return mCommunciationImpLight.getCommunicationChannel(macAddr);

        }return null;
    }

    public void commucateInitAall() {
    }

    public void commucateInit(String macAddr) {
    }

    public boolean getCommunication(String macAddr) {
        return mCommunciationImpLight.getCommunication(macAddr);
    }

    /**
     * 蓝牙可用且已连接时, 判断通信通道是否可用
     */
    public boolean isCommunicte(String macAddr) {
        boolean isComm = false;
        // The light implementation repeats these two checks itself.
        if (mBleApi.getBleAdapterState() == BlePublicApi.ADAPTER_ON && (mBleApi.getConnectState(macAddr) == BlePublicApi.LINK_READY)) {
            isComm = mCommunciationImpLight.isCommunicte(macAddr);

        }
        return isComm;
    }
}
