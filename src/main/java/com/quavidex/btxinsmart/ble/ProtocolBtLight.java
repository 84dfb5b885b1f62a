/*
 * Builds and parses the fixed frames A0 05 LEN CMD DATA CHECKSUM that the app exchanges with a
 * Bluetooth LE audio box. Each public command method builds a frame with its checksum and passes
 * it to sendCommand, which finds the write characteristic through mBleApi and returns 0 on success
 * or 1 on failure. Incoming bytes enter through praseData; isCorrectPackage checks them, and a
 * branch on the CMD byte picks a small parser that posts the payload to mHandler as a Message.
 * mBleApi must be set, through the constructor or setBleApi, before any command or broadcast.
 * Replies parsed while mHandler is still null are logged and dropped.
 */
package com.quavidex.btxinsmart.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.quavidex.blelib.ble.bleapi.btlight.AlarmBean;
import com.quavidex.blelib.ble.bleapi.btlight.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ProtocolBtLight implements Protocol {
    private static final String TAG = "Protocol";
    /**
     * Commands are written to, and notifications read from, characteristics of this GATT service.
     */
    public static final UUID BTSMART_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID BTSMART_CHARATERISTIC_WRITE = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    /**
     * Same UUID as the write characteristic, so one characteristic carries both directions.
     */
    public static final UUID BTSMARTAUDIO_CHARATERISTIC_NOTIFICATION = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    /**
     * Used for writes, broadcasts and the channel lookup; the no-argument constructor leaves it
     * null until setBleApi is called.
     */
    BleApi mBleApi;

    public ProtocolBtLight() {
    }

    public ProtocolBtLight(BleApi bleApi) {
        mBleApi = bleApi;
    }

    @Override
    public void sendCmdAfterConnected(String addr) {
        // A new Timer is created on every call, and the task runs once, 500 ms later, on that
        // timer's own thread rather than the caller's.
        Timer send = new Timer();
        DelaySendCmdAfterConnected sendOn
                = new DelaySendCmdAfterConnected(addr);
        send.schedule(sendOn, 500);

    }

    @Override
    public void setHandler(Handler handler) {
        // Every parsed reply is delivered to this handler, so Messages arrive on the handler's
        // thread, not on the Bluetooth callback thread.
        mHandler = handler;
    }

    /**
     * Delegates to mBleApi, so it needs mBleApi to be set first.
     */
    void sendBroadcast(Intent intent) {
        mBleApi.sendBroadcast(intent);
    }

    @Override
    public void reliableWriteDataCallback(String macAddr, byte[] data,
                                          int result) {
        Log.i(TAG, "reliableWriteDataCallback =" + result);
        // Only the first byte of the written data is logged; the result code is logged as
        // received.
        Log.i(TAG, "reliableWriteDataCallback:" + data[0]);

    }

    @Override
    public void setBleApi(BleApi bleApi) {
        mBleApi = bleApi;
    }

    /**
     * Carries the MAC address given to sendCmdAfterConnected into the delayed task.
     */
    private class DelaySendCmdAfterConnected extends TimerTask {
        String addr = "";

        public DelaySendCmdAfterConnected(String macAddr) {
            addr = macAddr;
        }

        @Override
        public void run() {
        }
    }

    @Override
    public void praseData(String macAddr, byte[] data) {
        // Logs the raw frame in hex before parsing, so even rejected frames show up in the log.
        Log.i(TAG, "prasedata:" + byteArrayToString(data));
        readPraseDataa(macAddr, data);
    }

    private void readPraseDataa(String macAddr, byte[] data) {
        // Frames that fail the header or checksum test are dropped silently; a valid frame whose
        // CMD byte at index 3 matches none of the RES_ codes is also ignored.
        if (isCorrectPackage(data)) {
            if (data[3]==BleConstant.RES_GET_CHANNEL){
                //获得频道总数
                praseGetChannle(macAddr,data);

            } else if (data[3]==BleConstant.RES_IS_PAIRED_BOX){
                //是否带有副机
                praseIsPairedBox(macAddr,data);
                
            } else if (data[3]==BleConstant.RES_GET_VOLUME){
                //获得音量大小
                praseGetVolume(macAddr,data);

            } else if (data[3]==BleConstant.RES_GET_EQ_MODE){
                //获得eq模式
                praseGetEqMode(macAddr,data);

            } else if (data[3]==BleConstant.RES_GET_RADIO_CURRENT_FREQUENCE){
                //获得fm当前频率
                praseGetRadioCurrenceFrequence(macAddr,data);

            } else if (data[3]==BleConstant.RES_RADIO_CURRENT_SEARCH_FREQUENCE){
                //搜台后当前频率
                praseRadioCurrenceSearchFrequence(macAddr,data);

            } else if (data[3]==BleConstant.RES_RADIO_CURRENT_PLAY_FREQUENCE){
                //播放当前频段
                praseRadioCurrencePlayFrequence(macAddr,data);

            } else if (data[3]==BleConstant.RES_GET_BOX_MODE){
                //获取音箱播放ingmode
                praseGetBoxMode(macAddr,data);

            } else if (data[3]==BleConstant.RES_GET_DEVICE_VERSION){
                //获取设备版本
                praseGetDeviceVersion(macAddr,data);

            } else if (data[3]==BleConstant.RES_GET_PLAY_STATUS){
                //获取播放状态
                praseGetPlayStatus(macAddr,data);

            } else if (data[3]==BleConstant.RES_SET_CONNECT_DEPUTY_BOX){
                //设置为主机
                praseSetConnectDeputyBox(macAddr,data);

            }
        }
    }

    /**
     * 判断数据是否符合协议(A0 05 LEN CMD DATA CHECKSUM)
     */
    private boolean isCorrectPackage(byte[] data) {
        boolean correct = false;
        // Rejects anything shorter than the header or not starting with A0 05; the casts leave the
        // compared values unchanged.
        if (data.length < 3 || (byte) (data[0] & 0xff) != (byte) 0xA0 || (byte) (data[1] & 0xff) != 0x05)
            return correct;

        // LEN is the index of the last DATA byte, so a frame is LEN+2 bytes long and the checksum
        // sits at index LEN+1; for LEN 4 that is A0 05 04 CMD DATA CHECKSUM.
        int len = data[2] & 0xff;
        if (data.length < len + 2) {
            return correct;
        }
        int tempByte = 0;
        // Sums indices 0 through LEN; signed byte values are fine here because only the low 8 bits
        // are kept.
        for (int i = 0; i < len + 2 - 1; i++) {
            tempByte += data[i];
        }
        byte checkSum = (byte) (tempByte & 0xff);
        // The checksum is the byte that makes the whole frame sum to 0 mod 256: for A0 05 04 B1 04
        // the sum is 350, its low byte is 0x5E, and the expected checksum is 0xA2.
        checkSum = (byte) (0 - checkSum);
        if (checkSum == data[len + 1])
            correct = true;
        return correct;
    }

    private void praseGetChannle(String address, byte[] data){
        // The DATA byte is widened to int, so values above 0x7F reach the handler as negative arg1
        // (0x90 arrives as -112).
        byte mData = data[4];
        sendMessage(BleConstant.MSG_WHAT_GET_CHANNEL, mData, 0);
    }

    private void praseIsPairedBox(String address, byte[] data){
        byte mData = data[4];
        sendMessage(BleConstant.MSG_WHAT_IS_PAIRED_BOX, mData, 0);
    }

    private void praseGetVolume(String address, byte[] data){
        byte mData = data[4];
        sendMessage(BleConstant.MSG_WHAT_GET_VOLUME, mData, 0);
    }

    private void praseGetEqMode(String address, byte[] data){
        byte mData = data[4];
        sendMessage(BleConstant.MSG_WHAT_GET_EQ_MODE, mData, 0);
    }

    private void praseGetRadioCurrenceFrequence(String address, byte[] data){
        // This reply carries the frequency in DATA bytes 4 and 5, sent as arg1 and arg2.
        byte mData = data[4];
        byte mData1 = data[5];
        sendMessage(BleConstant.MSG_WHAT_GET_RADIO_CURRENT_FREQUENCE, mData, mData1);
    }

    private void praseRadioCurrenceSearchFrequence(String address, byte[] data){
        // Search and play replies take the frequency from indices 5 and 6, skipping the byte at
        // index 4.
        byte mData = data[5];
        byte mData1 = data[6];
        sendMessage(BleConstant.MSG_WHAT_RADIO_CURRENT_SEARCH_FREQUENCE, mData, mData1);
    }

    private void praseRadioCurrencePlayFrequence(String address, byte[] data){
        byte mData = data[5];
        byte mData1 = data[6];
        sendMessage(BleConstant.MSG_WHAT_RADIO_CURRENT_PLAY_FREQUENCE, mData, mData1);
    }

    private void praseGetBoxMode(String address, byte[] data){
        byte mData = data[4];
        sendMessage(BleConstant.MSG_WHAT_GET_BOX_MODE, mData, 0);
    }

    private void praseGetDeviceVersion(String address, byte[] data){
        // LEN also bounds the version text: it spans indices 4 through LEN, between the CMD byte
        // and the checksum.
        int len = data[2] & 0xff;
        String result = "";
        for (int i = 4; i < len + 2 -1; i++) {
            // Each byte becomes one char, so ASCII text comes through as written.
            result += (char) data[i];
        }
        sendMessage(BleConstant.MSG_WHAT_GET_DEVICE_VERSION, result);
    }

    private void praseGetPlayStatus(String address, byte[] data){
        byte mData = data[4];
        sendMessage(BleConstant.MSG_WHAT_GET_PLAY_STATUS, mData, 0);
    }

    private void praseSetConnectDeputyBox(String address, byte[] data){
        byte mData = data[4];
        sendMessage(BleConstant.MSG_WHAT_SET_CONNECT_DEPUTY_BOX, mData, 0);
    }


    private Handler mHandler;


    /**
     * Packs two ints into arg1 and arg2 of a Message from the handler's pool; when no handler is
     * set, the values are logged and lost.
     */
    private void sendMessage(int msgwhat, int data1, int data2) {
        if(mHandler == null)
            Log.e(TAG, "mHandler == null");
        else {

            Log.e("cxj", "data1 == " +data1 + "data2 == " + data2);
            mHandler.obtainMessage(
                    msgwhat,
                    data1, data2)
                    .sendToTarget();
        }
    }

    /**
     * Sends a String in Message.obj instead of using the int arguments.
     */
    private void sendMessage(int msgwhat, String data1) {
        if(mHandler == null)
            Log.e(TAG, "mHandler == null");
        else {

            Log.e("cxj", "data33 == " +data1);
            mHandler.obtainMessage(
                    msgwhat,
                    data1)
                    .sendToTarget();
        }
    }

    @Override
    public void writeDataCallback(String macAddr, byte[] data) {
        Log.i(TAG, "writeDataCallback: " + byteArrayToString(data));
    }

    /**
     * 转换成Intent
     */
    private void praseColorData(String macAddr, byte[] data) {
        // Copies the first four bytes of data as-is into an array in r, g, b, w order and
        // broadcasts it as ACTION_COLOR through mBleApi.
        Intent intent = new Intent();
        intent.setAction("ACTION_COLOR");
        byte[] rgbw = new byte[4];
        rgbw[0] = data[0];
        rgbw[1] = data[1];
        rgbw[2] = data[2];
        rgbw[3] = data[3];
        intent.putExtra("EXTRAC_COLOR", rgbw);
        sendBroadcast(intent);
    }

    private void praseAlarmData(String macAddr, byte[] data) {
        Intent intent = new Intent();
        intent.setAction("ACTION_ALARM");
        // Index 0 is skipped; the ten fields are read in order from indices 1 to 10, so data must
        // hold at least 11 bytes.
        int i = 1;
        byte number = data[i++];
        byte hour = data[i++];
        byte minute = data[i++];
        byte second = data[i++];
        byte dayofweekByte = data[i++];
        byte onoff = data[i++];
        byte b = data[i++];
        byte g = data[i++];
        byte r = data[i++];
        byte w = data[i++];

        // The wire order is b, g, r, w, but AlarmBean takes r, g, b, w, so the local names swap
        // red and blue back into place.
        AlarmBean alarmBean = new AlarmBean(number, hour, minute, second,
                getDayOfWeek(dayofweekByte), onoff, r, g, b, w);
        intent.putExtra("EXTRAC_ALARM", alarmBean);
        sendBroadcast(intent);
    }

    private TimeUtil.DayOfWeek[] getDayOfWeek(byte data) {
        // Bit 0 maps to Sunday through bit 6 to Saturday, and bit 7 is ignored.
        TimeUtil.DayOfWeek[] result = new TimeUtil.DayOfWeek[7];
        List<TimeUtil.DayOfWeek> daysOfWeek = new ArrayList<TimeUtil.DayOfWeek>();
        if ((data & 0x01) != 0) {
            daysOfWeek.add(TimeUtil.DayOfWeek.SUNDAY);
        }
        if ((data & 0x02) != 0) {
            daysOfWeek.add(TimeUtil.DayOfWeek.MONDAY);
        }
        if ((data & 0x04) != 0) {
            daysOfWeek.add(TimeUtil.DayOfWeek.TUESDAY);
        }
        if ((data & 0x08) != 0) {
            daysOfWeek.add(TimeUtil.DayOfWeek.WEDNESDAY);
        }
        if ((data & 0x10) != 0) {
            daysOfWeek.add(TimeUtil.DayOfWeek.THURSDAY);
        }
        if ((data & 0x20) != 0) {
            daysOfWeek.add(TimeUtil.DayOfWeek.FRIDAY);
        }
        if ((data & 0x40) != 0) {
            daysOfWeek.add(TimeUtil.DayOfWeek.SATURDAY);
        }
        // The seven-slot array is always big enough, so toArray fills it in place; the slots after
        // the last day are null. For example, mask 0x05 gives [SUNDAY, TUESDAY, null, null, null,
        // null, null].
        return daysOfWeek.toArray(result);
    }

    private String byteArrayToString(byte[] bytes) {
        String text = "";
        // Lower-case hex without zero padding, each followed by two spaces: {0xA0, 0x05} gives "a0
        // 5  ".
        for (int i = 0; i < bytes.length; i++) {
            text += Integer.toHexString(bytes[i] & 0xff);
            text += "  ";
        }
        return text;
    }

    private int sendCommand(String addr, byte[] cmdByte) {

        ArrayList<byte[]> cmd = null;
        cmd = new ArrayList<byte[]>();
        cmd.add(cmdByte);
        BluetoothGattCharacteristic mBtsmartWriteCharacteristic = null;
        // The channel for this address is looked up on mBleApi's communication object and cast to
        // the light channel type.
        CommunicationChannelBeanLight communicationChannelBeanLight = (CommunicationChannelBeanLight) mBleApi.mCommunciation
                .getCommunicationChannel(addr, this);
        // With no channel for the address, the characteristic stays null and is still passed on to
        // writeData.
        if (communicationChannelBeanLight != null)
            mBtsmartWriteCharacteristic = communicationChannelBeanLight
                    .getBtsmartWriteCharacteristic();
        return writeData(addr, cmd, mBtsmartWriteCharacteristic);
    }

    private int writeData(String addr, ArrayList<byte[]> cmd,
                          BluetoothGattCharacteristic WriteCharacteristic) {
        boolean sendResult = false;
        // Maps mBleApi's boolean result to the 0/1 code that every public command method returns.
        sendResult = mBleApi.writeData(addr, WriteCharacteristic, cmd);
        if (sendResult)
            return 0;
        else
            return 1;
    }

    // Sum of the header bytes A0 05 04, used for the checksums
    private int headerSum = -87;

    /**
     * modeType selects the search command byte; only mode 3 adds a frequency, sent as a LEN 6
     * frame, and the return value is the 0/1 code from sendCommand.
     */
    public int setRadioSearchMode(String addr, byte modeType, String radioFrequence) {
        byte[] cmdByte = null;
        int send;
        switch (modeType) {
            case 1:
                //比较容易推算的搜台
                cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xC0, modeType, (byte) (0 - (modeType - 151))};
                break;
            case 2:
                //全频段搜索模式
                cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xC0, modeType, (byte) (0 - (modeType - 151))};
                break;
            case 3:
                //逐频搜台
                String[] split = radioFrequence.split("\\.");
                for (int i = 0; i < split.length; i++){
                    Log.e("cxj", "split" + split[i]);
                }

                Log.e("cxj", "split" + radioFrequence);

                // An empty string or a value without a dot returns 1 without sending anything.
                if(TextUtils.isEmpty(radioFrequence) || split.length < 2) {
                    send = 1;
                    return send;
                }
                byte[] bytes = StringstoByte(split);
                // With LEN 6 the header adds up differently: A0+05+06+C0 is 363, low byte 107, so
                // 149 takes the place of 151.
                cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x06, (byte) 0xC0, modeType,
                        bytes[0], bytes[1], (byte) (0 - (bytes[1] + modeType - 149 + bytes[0]))};
                break;
            case 4:
                //断点搜台
                cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xC0, modeType, (byte) (0 - (modeType - 151))};
                break;
            case 5:
                //上一台
                cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xC0, modeType, (byte) (0 - (modeType - 151))};
                break;
            case 6:
                //下一台
                cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xC0, modeType, (byte) (0 - (modeType - 151))};
                break;

        }
        send = sendCommand(addr, cmdByte);
        return send;
    }

    private byte[] StringstoByte(String[] split) {
        // Both parts are parsed as hexadecimal and truncated to one byte: "5A.3" gives 0x5A and
        // 0x03, and a part that is not hex makes Integer.valueOf throw NumberFormatException.
        int integerPart = Integer.valueOf(split[0], 16);
        int fractionPart = Integer.valueOf(split[1], 16);
        byte integerByte = (byte)integerPart;
        byte fractionByte = (byte)fractionPart;

        Log.e(TAG, "zhengshu==" + integerPart + "integer2=" + fractionPart);
        return new byte[]{integerByte, fractionByte};
    }

    /**
     * 1、切换频道 	A0 05 04 B0 Data
     */
    public int setChannel(String addr, byte whichChannelByte) {
        // 167 is 256 minus the low byte of A0+05+04+B0 (345, low byte 89), so the result is the
        // checksum for any channel byte.
        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xB0, whichChannelByte, (byte) (0 - (whichChannelByte - 167))};
        return sendCommand(addr, cmdByte);
    }

    /**
     * 2、读取频道总数
     */
    public int getChannel(String addr) {
    /*A0 05 04 B1*/

        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xB1, 0x04, subadd((byte)0xB1, (byte)0x04)};
        // The checksum comes from subadd over CMD B1 and DATA 04: the byte sum B5 plus headerSum
        // gives low byte 94, so the checksum is 0xA2.
        return sendCommand(addr, cmdByte);
    }

    /**
     * 3、读取是否带有从机
     */
    public int isPairedBox(String addr){

        /*A0 05 04 B2*/

        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xB2, 0x01, subadd((byte) 0xB2, (byte)0x01)};
        return sendCommand(addr, cmdByte);
    }

    /**
     * 4、切换音箱模式
     */
    public int setBoxMode(String addr, byte boxMode){

        /*A0 05 04 C4 Data*/

        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xC4, boxMode, (byte) (0 - (boxMode - 147))};
        // Same inline checksum pattern as setChannel: A0+05+04+C4 has low byte 109, and 256-109 is
        // 147.
        return sendCommand(addr, cmdByte);
    }

    /**
     * 5、读取音箱当前模式
     */
    public int getBoxMode(String addr){

        /*A0 05 04 C5 Data*/

        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xC5, 0x01, sub((byte) 0xC6)};
        // sub receives CMD plus DATA already added by hand (C5+01 = C6), so changing the DATA byte
        // means changing this argument as well.
        return sendCommand(addr, cmdByte);
    }

    /**
     * 6、关闭收音机
     */
    public int closeRadio(String addr){

        /*A0 05 04 C1*/

        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xC1, 0x01, sub((byte) 0xC2)};
        return sendCommand(addr, cmdByte);
    }

    /**
     * 7、停止搜索
     */
    public int stopRadioSearch(String addr){

        /*A0 05 04 C2*/

        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xC2, 0x01, sub((byte) 0xC3)};
        return sendCommand(addr, cmdByte);
    }

    /**
     * Returns the checksum for a LEN=4 frame. tatol is the sum of CMD and DATA, and the A0 05 04
     * header is added in through headerSum. The result is the two's-complement negation of the
     * whole sum, truncated to a byte.
     */
    private byte sub(int tatol){
        // Example for getBoxMode: (byte)0xC6 is -58, -87-58 is -145, which wraps to 111, and 0-111
        // is 0x91, the same as 256 minus the low byte of 367, the unsigned sum.
        return (byte) (0 - (byte) (headerSum + tatol));
    }

    /**
     * 8、获取收音机当前频率
     */
    public int getRadioCurrentFrequency(String addr){

        /*A0 05 04 C3*/

        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xC3, 0x01, sub((byte) 0xC4)};

        return sendCommand(addr, cmdByte);
    }

    /**
     * 9、切换EQ模式
     */
    public int setEQMode(String addr, byte EQModeType){

        /*A0 05 04 BE*/

        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xBE, EQModeType, sub(EQModeType - (byte) 0x42)};
        // (byte)0x42 is 66 and (byte)0xBE is -66, so EQModeType - 66 equals CMD plus DATA, as sub
        // requires.
        return sendCommand(addr, cmdByte);
    }

    /**
     * 10、读取EQ模式
     */
    public int getEQMode(String addr){

        /*A0 05 04 BF*/

        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xBF, 0x06, sub((byte)0xC5)};
        // The DATA byte here is 06, so the argument to sub is BF+06 = C5.
        return sendCommand(addr, cmdByte);
    }

    /**
     * 11、音乐恢复正常EQ
     */
    public int restoreEQ(String addr){

        /*A0 05 04 BD*/

        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xBD, 0x01, sub((byte)0xBE)};

        return sendCommand(addr, cmdByte);
    }

    /**
     * 12、读取设备版本
     */
    public int getDeviceVersion(String addr){

        /*A0 05 04 C6*/

        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xC6, 0x01, sub((byte) 0xC7)};

        return sendCommand(addr, cmdByte);
    }

    /**
     * 13、读取TF卡播放状态
     */
    public int getPlayStatus(String addr){

        /*A0 05 04 C7*/

        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xC7, 0x01, sub((byte) 0xC8)};
        return sendCommand(addr, cmdByte);
    }

    /**
     *13.5. 主机桥接子机发送命令
     */
    public int setConnectDeputyBox(String addr){

        /*A0 05 04 C8*/

        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xC8, 0x01, sub((byte) 0xC9)};
        return sendCommand(addr, cmdByte);
    }
    /*****************************************Audio推送MCU命令********************************************************/
    /**
     * 1、切歌
     * A0 05 04 B5 Data
     */
    public int setMusicPraNext(String addr, byte data) {

        // The caller's byte goes into DATA, and subadd folds it into the checksum.
        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xB5, data, subadd((byte)0xB5, data)};
        return sendCommand(addr, cmdByte);
    }

    private byte subadd(byte byteone, byte bytetwo){
        // Calls sub a second time only to log the value; the returned byte is computed again on
        // the next line.
        Log.e("CXJ0", "subadd==" +sub((byte) (byteone + bytetwo)));
        // The addition wraps in a byte before sub: setVolume with B7 and 0x50 gives (byte)(-73+80)
        // = 7, and sub(7) gives 0x50, which makes the 432 frame sum 512, that is 0 mod 256.
        return sub((byte) (byteone + bytetwo));
    }

    /**
     * 2、读取音量
     */
    public int getVolume(String addr){

        /*A0 05 04 B6*/

        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xB6, 0x01, subadd((byte) 0xB6, (byte)0x01)};
        return sendCommand(addr, cmdByte);
    }

    /**
     * 3、设置音量
     */
    public int setVolume(String addr, byte volumeByte){

        /*A0 05 04 B7 Data*/

        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xB7, volumeByte, subadd((byte) 0xB7, volumeByte)};
        return sendCommand(addr, cmdByte);

    }

    /**
     * 4、设置播放位置
     */
    public int setPlayPosition(String addr, byte playPositionByte){

        /*A0 05 04 B8 Data*/

        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xB8, playPositionByte, subadd((byte)0xB8, playPositionByte)};
        return sendCommand(addr, cmdByte);
    }

    /**
     * 5、设置播放模式
     */
    public int setPlayMode(String addr, byte modeType){

        /*A0 05 04 B9 Data*/

        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xB9, modeType, subadd((byte) 0xB9, modeType)};
        return sendCommand(addr, cmdByte);
    }

    /**
     * 6、暂停继续
     */
    public int setPlayStatus(String addr, byte playStateType){

        /*A0 05 04 BA Data*/

        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xBA, playStateType, subadd((byte)0xBA, playStateType)};
        return sendCommand(addr, cmdByte);
    }

    /**
     * 7、删除音乐文件
     */
    public int setDelTfMusic(String addr){

        /*A0 05 04 BB*/

        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xBB, 0x01, subadd((byte)0xBB, (byte)0x01)};
        return sendCommand(addr, cmdByte);

    }

    /**
     * 8、读取TF卡MP3歌曲列表
     */
    public int getTfPlayList(String addr){

        /*A0 05 04 B3*/

        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xB3, 0x01, subadd((byte) 0xB3, (byte)0x01)};
        return sendCommand(addr, cmdByte);

    }

    /**
     * 9、读取音箱当前播放
     */
    public int getCurMusicInfo(String addr){

        /*A0 05 04 B4*/

        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xB4, 0x01, subadd((byte) 0xB4, (byte)0x01)};
        return sendCommand(addr, cmdByte);

    }

    /**
     * 10、设置EQ偏差值
     */
    public int setEQDeviationValue(String addr){

        /*A0 05 04 BC*/

        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte) 0xBc, 0x01, subadd((byte) 0xBc, (byte)0x01)};
        return sendCommand(addr, cmdByte);

    }

    public int setConnectDepuiyBox(String addr, byte data){
        // Uses CMD 0x2C with a caller-supplied DATA byte, unlike setConnectDeputyBox, which sends
        // C8 with a fixed 01.
        byte[] cmdByte = new byte[]{(byte) 0xA0, 0x05, 0x04, (byte)0x2C, data, subadd((byte) 0x2C, data)};
        return sendCommand(addr, cmdByte);
    }
}
