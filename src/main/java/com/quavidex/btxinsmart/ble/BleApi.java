/*
 * Runs as the Android service that specialises the BlePublicApi library base. onCreate configures
 * reconnection, status broadcasts, the pre-connect scan time and command spacing, then builds the
 * CommunciationAllImp that answers channel queries. Clients bind, receive the service object
 * itself through LocalBinder, and then call setProtocol. From then on, connection and data
 * callbacks from the base go straight to that Protocol. Until a Protocol is set, every such
 * callback is dropped, because each one checks for null first.
 */
package com.quavidex.btxinsmart.ble;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.quavidex.blelib.ble.bleapi.BlePublicApi;

public class BleApi extends BlePublicApi {

    private final static String TAG = "BlePublicApi";
    // need to broadcast connect status to UI
    private static final boolean NEED_CONNECT_STATUS_BROADCAST = true;
    /**
     * 连接前的扫描时间(毫秒)
     */
    private static final int SCAN_TIME_BEFORE_CONNECT = 10 * 1000;

    /**
     * This is built in onCreate, so the four channel methods below need onCreate to have run or
     * they throw NullPointerException.
     */
    CommunciationAllImp mCommunciation;

    //是否需要自动重连，
    private static final boolean NEED_AUTO_RECONNECT = true;

    public static final String BLEAPI_PEDOMETER_VERSION = "V1.0.0";

    private Protocol mProtocol;

    // Binder given to clients
    private final IBinder binder = new LocalBinder();

    public void setProtocol(Protocol newProtocol) {
        mProtocol = newProtocol;

    }

    public class LocalBinder extends Binder {
        /**
         * Works only for in-process binding, since it hands back this service object directly.
         */
        public BleApi getService() {
            return BleApi.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onbind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // sub class's initial must after super.onCreate();
        super.setNeedAutoReConnect(NEED_AUTO_RECONNECT);
        super.setNeedConnectStatusBroadcast(NEED_CONNECT_STATUS_BROADCAST);
        super.setScanTimeBeforConnect(SCAN_TIME_BEFORE_CONNECT);
        super.setNeedClearReConnectSetAfterBleOff(false);

        // Spaces queued commands 200 ms apart.
        super.setCmdSendIntervalMs(200);
        // Given this service so it can look up adapter state, link state and GATT characteristics
        // through it.
        mCommunciation = new CommunciationAllImp(this);

    }

    @Override
    public void sendCmdAfterConnected(String macAddr) {
        if (mProtocol != null)
            mProtocol.sendCmdAfterConnected(macAddr);
    }

    @Override
    public void prasedata(String macAddr, byte[] data) {
        if(mProtocol!=null){
            mProtocol.praseData(macAddr,data);
        }
    }

    @Override
    public void reliableWriteDataCallback(String macAddr, byte[] data, int function) {
        if (mProtocol != null) {
            mProtocol.reliableWriteDataCallback(macAddr, data, function);
        }
    }

    @Override
    public void writeDataCallback(String macAddr, byte[] data) {
        if (mProtocol != null)
            mProtocol.writeDataCallback(macAddr, data);
    }

    @Override
    public void commucateInit(String macAddr) {
        mCommunciation.commucateInit(macAddr);
    }

    @Override
    public void commucateInitAall() {
        mCommunciation.commucateInitAall();

    }

    @Override
    public boolean getCommunication(String macAddr) {

        return mCommunciation.getCommunication(macAddr);
    }

    @Override
    public boolean isCommunicte(String macAddr) {

        return mCommunciation.isCommunicte(macAddr);
    }

}
