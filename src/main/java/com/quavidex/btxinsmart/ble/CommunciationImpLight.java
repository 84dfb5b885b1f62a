/*
 * Keeps a per-address map of GATT write channels for connected devices. getCommunication fetches
 * the write characteristic and turns on notification, storing a channel only when both succeed.
 * isCommunicte then answers true only when the adapter is on, the link is ready and a stored
 * channel has both parts, so getCommunication must run after connecting. commucateInit drops one
 * entry and commucateInitAall drops all; every map access goes through synchronized methods on
 * this instance.
 */
package com.quavidex.btxinsmart.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.quavidex.blelib.ble.bleapi.BlePublicApi;
import com.quavidex.blelib.ble.bleapi.Communciation;

import java.util.HashMap;
import java.util.Map;

public class CommunciationImpLight implements
		Communciation<CommunicationChannelBeanLight> {

	BleApi mBleApiBtLight;

	private Map<String, CommunicationChannelBeanLight> communicationChannelMap = new HashMap<String, CommunicationChannelBeanLight>();

	private static final String TAG = "Communciation";

	public CommunciationImpLight(BleApi bleapi) {
		mBleApiBtLight = bleapi;
	}

	/**
	 * put replaces any channel already stored for the same address.
	 */
	private synchronized void addCommunicationChannel(String macAddr,
			CommunicationChannelBeanLight channel) {
		if (macAddr == null || channel == null) {
			Log.e(TAG,
					"addCommunicationChannel addr == null || channel == null");
			return;
		}

		communicationChannelMap.put(macAddr, channel);
	}

	public synchronized void removeCommunicationChannel(String macAddr) {
		// The removal still runs after logging; since null keys are never added, remove(null)
		// finds nothing.
		if (macAddr == null) {
			Log.e(TAG, "removeCommunicationChannel addr == null");
		}

		communicationChannelMap.remove(macAddr);

	}

	@Override
	public synchronized CommunicationChannelBeanLight getCommunicationChannel(
			String macAddr) {
		// The log text names the remove method; get(null) returns null because no null key is ever
		// stored.
		if (macAddr == null) {
			Log.e(TAG, "removeCommunicationChannel addr == null");
		}

		return communicationChannelMap
				.get(macAddr);
	}

	public synchronized void removeAllCommunicationChannel() {
		communicationChannelMap.clear();
	}

	@Override
	public void commucateInitAall() {

		// 连接通道全部清除
		removeAllCommunicationChannel();
	}

	@Override
	public void commucateInit(String macAddr) {
		removeCommunicationChannel(macAddr);
	}

	@Override
	public boolean getCommunication(String macAddr) {
		boolean getCom = false;
		BluetoothGattCharacteristic mBtsmartWriteCharacteristic = mBleApiBtLight
				.getWriteCharateristic(macAddr, ProtocolBtLight.BTSMART_SERVICE,
						ProtocolBtLight.BTSMART_CHARATERISTIC_WRITE);

		// 注册回调的字符串
		boolean notificationSuccess = mBleApiBtLight
				.setCharateristicNotification(macAddr, ProtocolBtLight.BTSMART_SERVICE,
						ProtocolBtLight.BTSMARTAUDIO_CHARATERISTIC_NOTIFICATION);

        // On failure, any channel stored earlier for this address is kept, so isCommunicte may
        // still see that older one.
        if (mBtsmartWriteCharacteristic!=null && notificationSuccess) {
            // notificationSuccess is always true at this point.
            CommunicationChannelBeanLight communicationChannel = new CommunicationChannelBeanLight(
                    mBtsmartWriteCharacteristic, notificationSuccess);
            // 保存蓝牙的通道
            addCommunicationChannel(macAddr, communicationChannel);
            Log.e("cxj", "mBtsmartWriteCharacteristic =" + true
                    + "notificationSuccess==" + notificationSuccess);
            getCom = true;
        }else {
            Log.e("cxj", "mBtsmartWriteCharacteristic " + false
                    + "notificationSuccess==" + notificationSuccess);
        }

		return getCom;
	}

	@Override
	public boolean isCommunicte(String macAddr) {
		boolean isCommunicate = false;

		// This check and the next read live state from the service on every call, separate from
		// the stored channel.
		if (mBleApiBtLight.getBleAdapterState() == BlePublicApi.ADAPTER_ON) {
			int status = mBleApiBtLight.getConnectState(macAddr);
			Log.i(TAG, "getConnectState state =" + status);
			if (status == BlePublicApi.LINK_READY) {
				// 获取已保存的通信通道
				CommunicationChannelBeanLight communicationChannel = getCommunicationChannel(macAddr);
				// 写通道存在且通知注册成功
				if (communicationChannel != null
						&& communicationChannel.getBtsmartWriteCharacteristic() != null
						&& communicationChannel.isNotificationSuccess()) {
					isCommunicate = true;

				}
			}
		}

		return isCommunicate;
	}

}
