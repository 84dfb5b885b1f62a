/*
 * Pairs a device's GATT write characteristic with whether notification registration succeeded.
 * CommunciationImpLight stores one per address and treats the device as able to talk only when the
 * characteristic is non-null and the flag is true.
 */
package com.quavidex.btxinsmart.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public class CommunicationChannelBeanLight {

	boolean notificationSuccess; // 注册是否成功
	BluetoothGattCharacteristic mBtsmartWriteCharacteristic;

	public boolean isNotificationSuccess() {
		return notificationSuccess;
	}

	public void setNotificationSuccess(boolean notificationSuccess) {
		this.notificationSuccess = notificationSuccess;
	}

	public CommunicationChannelBeanLight(
			BluetoothGattCharacteristic mBtsmartWriteCharacteristic,
			boolean notificationSuccess) {
		super();
		this.mBtsmartWriteCharacteristic = mBtsmartWriteCharacteristic;
		this.notificationSuccess = notificationSuccess;
	}

	public BluetoothGattCharacteristic getBtsmartWriteCharacteristic() {
		return mBtsmartWriteCharacteristic;
	}

	/**
	 * Changing either field on a stored instance changes what isCommunicte reports next.
	 */
	public void setBtsmartWriteCharacteristic(
			BluetoothGattCharacteristic mBtsmartWriteCharacteristic) {
		this.mBtsmartWriteCharacteristic = mBtsmartWriteCharacteristic;
	}
	
	

}
