/*
 * Holds one Bluetooth device as the app sees it: address, names, serial number, signal strength,
 * connection state, which shoe it is and whether it was connected before. It travels between
 * components as a Parcelable, with the Parcel constructor reading fields in exactly the order
 * writeToParcel writes them. It is saved and restored as JSON through getObjJSONData and
 * parseData. Equality and hashing use only the MAC address, so the same device found again with
 * other data counts as the same entry.
 */
package com.quavidex.btxinsmart.btaudio.bean;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavidex.blelib.ble.bleapi.BlePublicApi;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceEntity implements Parcelable {
    public static final int SHOE_LEFT = 0;
    public static final int SHOE_RIGHT = 1;
    /**
     * Android calls this to rebuild entities from a Parcel, delegating to the protected Parcel
     * constructor.
     */
    public static final Creator<DeviceEntity> CREATOR = new Creator<DeviceEntity>() {
        @Override
        public DeviceEntity createFromParcel(Parcel in) {
            return new DeviceEntity(in);
        }

        @Override
        public DeviceEntity[] newArray(int size) {
            return new DeviceEntity[size];
        }
    };
    /**
     * Only serialNumber gets a default of ""; the other three strings start as null.
     */
    String macAddress, deviceName, alias, serialNumber = "";
    int rssi;
    /**
     * whichShoe starts at -1, matching neither SHOE_LEFT nor SHOE_RIGHT, until a side is assigned.
     */
    int status = 0, whichShoe = -1, connectHistory = 0;
    /**
     * checked is neither parcelled nor put in JSON, so it is 0 in any rebuilt copy.
     */
    int checked;

    public DeviceEntity(){};
    public DeviceEntity(BluetoothDevice bluetoothDevice, int rssi, String sn) {
        this.macAddress = bluetoothDevice.getAddress();
        this.deviceName = bluetoothDevice.getName();
        this.rssi = rssi;
        this.serialNumber =sn;
    }

    /**
     * serialNumber keeps its default empty string here.
     */
    public DeviceEntity(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        this.macAddress = bluetoothDevice.getAddress();
        this.deviceName = bluetoothDevice.getName();
        this.rssi = rssi;
    }

    /**
     * Reads must stay in writeToParcel's order, four strings then four ints; reordering either
     * side swaps values between fields.
     */
    protected DeviceEntity(Parcel in) {
        macAddress = in.readString();
        deviceName = in.readString();
        alias = in.readString();
        serialNumber = in.readString();
        rssi = in.readInt();
        status = in.readInt();
        whichShoe = in.readInt();
        connectHistory = in.readInt();

    }
    public DeviceEntity(String name, String mac) {
        deviceName = name;
        macAddress = mac;
    }

    public DeviceEntity(String name, String mac, String serialNumber, int whichShoe) {
        deviceName = name;
        macAddress = mac;
        this.serialNumber = serialNumber;
        this.whichShoe = whichShoe;
    }
    /**
     * rssi, status and checked are left out, so a restored entity starts with them at their
     * defaults. A null string field has its key dropped by JSONObject.put rather than stored.
     */
    public JSONObject getObjJSONData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", deviceName);
            jsonObject.put("alias", alias);
            jsonObject.put("mac", macAddress);
            jsonObject.put("serialNumber", serialNumber);
            jsonObject.put("whichShoe", whichShoe);
            jsonObject.put("connectHistory", connectHistory);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Missing keys read as "" for strings and 0 for ints, so JSON without whichShoe yields
     * SHOE_LEFT rather than -1.
     */
    public static DeviceEntity parseData(JSONObject jsonObject) {
        DeviceEntity deviceEntity = new DeviceEntity();
        deviceEntity.setDeviceName(jsonObject.optString("name"));
        deviceEntity.setAlias(jsonObject.optString("alias"));
        deviceEntity.setMacAddress(jsonObject.optString("mac"));
        deviceEntity.setSerialNumber(jsonObject.optString("serialNumber"));
        deviceEntity.setWhichShoe(jsonObject.optInt("whichShoe"));
        deviceEntity.setConnectHistory(jsonObject.optInt("connectHistory"));
        return deviceEntity;
    }

    public boolean isConnected() {
        // status holds BlePublicApi's STATE_* values, as set through setStatus; the connecting,
        // connected and disconnecting ones equal BluetoothProfile's.
        return status == BluetoothProfile.STATE_CONNECTED;
    }

    public boolean isDisconnected() {
        return status == BlePublicApi.STATE_DISCONNECTED;
    }

    public boolean isConnecting() {
        return status == BluetoothProfile.STATE_CONNECTING;
    }

    public boolean isDisconnecting() {
        return status == BluetoothProfile.STATE_DISCONNECTING;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getWhichShoe() {
        return whichShoe;
    }

    public void setWhichShoe(int whichShoe) {
        this.whichShoe = whichShoe;
    }

    public int getConnectHistory() {
        return connectHistory;
    }

    public void setConnectHistory(int connectHistory) {
        this.connectHistory = connectHistory;
    }

    /**
     * Only the value 1 counts as history; setConnectHistoryEntity sets it, and any other number
     * reads as false.
     */
    public boolean isConnectHistory() {
        return connectHistory == 1;
    }

    public void setConnectHistoryEntity() {
        this.connectHistory = 1;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(macAddress);
        dest.writeString(deviceName);
        dest.writeString(alias);
        dest.writeString(serialNumber);
        dest.writeInt(rssi);
        dest.writeInt(status);
        dest.writeInt(whichShoe);
        dest.writeInt(connectHistory);
    }

    /**
     * Compares MAC addresses alone; name, status and the rest play no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceEntity that = (DeviceEntity) o;

        return macAddress.equals(that.macAddress);
    }

    /**
     * Hashes the same field equals uses, which keeps the two consistent for hash-based
     * collections.
     */
    @Override
    public int hashCode() {
        return macAddress.hashCode();
    }
}
