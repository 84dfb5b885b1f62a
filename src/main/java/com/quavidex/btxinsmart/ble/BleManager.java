/*
 * Connects the screens to a bound BLE service and keeps one shared instance for the process. It
 * runs scans, merges what they find with the saved connection history into one sorted list, and
 * tracks which addresses are connected. Scan results and connection changes go out as
 * ObserverEntity messages through a Handler on the main looper, which notifies the observers on
 * the main thread. init must run first, and most calls do nothing until the service connection
 * supplies mBleService. Saved devices seed the history map and the service's auto-connect set, and
 * speaker commands go through one ProtocolBtLight to every connected address.
 */
package com.quavidex.btxinsmart.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.quavidex.blelib.ble.bleapi.BlePublicApi;
import com.quavidex.blelib.ble.blesdk.callback.BleScanCallback;
import com.quavidex.blelib.ble.blesdk.callback.ConnectStateCallback;
import com.quavidex.btxinsmart.btaudio.bean.DeviceEntity;
import com.quavidex.btxinsmart.btaudio.bean.ObserverEntity;
import com.quavidex.btxinsmart.controller.DeviceController;
import com.quavidex.btxinsmart.utils.DebugLog;
import com.quavidex.btxinsmart.utils.SharePreferecnceUtil;
import com.quavidex.btxinsmart.utils.SqlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screens subscribe through Observable.addObserver. Each notification carries an ObserverEntity
 * whose type is a Message ordinal. Its obj is one of three things: a copied list of DeviceEntity,
 * a single DeviceEntity with only address and status set, or null when a scan fails to start.
 */
public class BleManager extends Observable {
    private static final String TAG = "BleManager";
    private Context mCorAppContext;
    /**
     * Volatile so the double-checked creation in init publishes a fully built object to threads
     * that read it without the lock.
     */
    private static volatile BleManager instance;
    /**
     * Bound to the main looper, so observers are always notified on the main thread, even when
     * sendMessage runs on a scan callback or the Timer thread.
     */
    private final Handler mHandler;
    /**
     * Holds whichever handler was last given to setReceiveHandler, setHandler or registerProtocol;
     * all three write this same field.
     */
    private Handler mReceiveHandler;
    private DeviceController mController;

    /**
     * Number of timer ticks the scan cache survives before postHandlerScanResult empties it; a
     * refresh forces the count straight to this value.
     */
    private static final int CLEAR_CACHE_TIMES = 4;
    /**
     * Counts timer ticks since the last clear. It only triggers a clear when it equals
     * CLEAR_CACHE_TIMES exactly at the moment a post runs.
     */
    private int mClearCount = 0;
    /**
     * Created once by the first new scan hit and cancelled by stopScanDevice. While it is
     * non-null, no second timer starts.
     */
    private Timer mScanTimer;
    /**
     * Period of the scan timer in milliseconds. With four ticks before a clear, the first clear
     * comes at the fifth tick, 12 s after the first hit.
     */
    private static final int SCAN_TIME_DELAY_2_SEND = 3000;
    /**
     * Devices found by scanning, keyed in practice by MAC address. Code that reads or changes it
     * holds the instance lock.
     */
    private ArrayList<DeviceEntity> mDeviceEntityLists = new ArrayList<>();
    /**
     * Scratch list that each post refills. Observers always receive a copy of it, never this list.
     */
    private ArrayList<DeviceEntity> mUpdateDeviceLists = new ArrayList<>();
    /**
     * Addresses whose last reported state was STATE_CONNECTED, kept in connect order without
     * duplicates. Every speaker command goes to exactly these addresses.
     */
    private ArrayList<String> mConnectedMacLists = new ArrayList<>();
    /**
     * Connection history keyed by MAC address. Insertion order decides how connected history
     * devices are ordered at the top of each scan result.
     */
    private LinkedHashMap<String, DeviceEntity> mDeviceEntityMap = new LinkedHashMap<>();
    /**
     * Addresses that must be disconnected as soon as they report a connection. Key and value are
     * both the address.
     */
    private HashMap<String, String> mCacheInvalidConnected = new HashMap<>();
    /**
     * One protocol object per class name, so repeated registration reuses the existing instance.
     */
    private HashMap<String,Protocol> mProtocolMaps = new HashMap<>();
    private BluetoothStatusBroadcast mBluetoothStatusBroadcast;
    /**
     * Written by the scan and stop threads only.
     */
    private boolean isScanning;
    private BleApi mBleService;
    private ProtocolBtLight mProtocolBtLight;

    // 主动查询Device 的状态, 使用了 mBleService
    public void notifyConnectStatus() {
        // Sends one CONNECT_STATUS for each connected address, with the state the service reports
        // now rather than the cached one. When no address is connected, nothing is sent.
        for (int i = 0; i < mConnectedMacLists.size(); i++) {
            String mac = mConnectedMacLists.get(i);
            DeviceEntity connectStatus = new DeviceEntity();
            connectStatus.setMacAddress(mac);
            connectStatus.setStatus(mBleService.getDeviceConnectState(mac));
            Log.e("cxj", "sendMessage=connectStatus " + connectStatus.getStatus());
            sendMessage(Message.CONNECT_STATUS,connectStatus);
        }
    }


    /**
     * * 业务 命令分类
     */
    public enum Message {
        /**
         * The ordinals are used as the Handler message what and as ObserverEntity.type, so
         * reordering these constants changes the numbers that observers receive.
         */
        SCAN_RESULT, DIRECT_SCAN_RESULT, CONNECT_STATUS;
        private static final Message[] values = values();
        /**
         * Maps a message number back to its constant. For example, 2 gives CONNECT_STATUS, while 3
         * or -1 gives null.
         */
        public static Message valueOf(int what) {
            return (what >= 0 && what < values.length) ? values[what] : null;
        }
    }

    /**
     * *连接 成功 失败或断开连接 调用
     */
    private ServiceConnection onServicecon = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            // Clearing the reference turns every method that checks mBleService into a no-op until
            // the service binds again.
            mBleService = null;
            DebugLog.e("ServiceConnection fail");
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            DebugLog.i("ServiceConnection success");
            // The service has to be set before the two steps below, because registerProtocol and
            // setMacAddrSp2Cache both do nothing while mBleService is null.
            mBleService = ((BleApi.LocalBinder) rawBinder).getService();
            // Registered before the saved devices are reconnected, so state changes caused by that
            // reconnect reach mConnectStateCallback.
            mBleService.setConnectCallbackToUI(mConnectStateCallback);
            // The speaker protocol carries the commands out and hands its replies to the listeners
            // the screens registered with the application.
            registerProtocol(ProtocolBtLight.class, new DeviceReplyHandler(mCorAppContext.getMainLooper()));
            // The saved devices become the history and the auto-connect set, and are reconnected.
            setMacAddrSp2Cache(SharePreferecnceUtil.getMacAddressJsonData(mCorAppContext));
        }
    };

    // 添加一个Device UI的Lists
    public void addDeviceEntity(List<DeviceEntity> itemClickLists) {
        // Copies the caller's items into the existing list, so later changes to the caller's list
        // do not affect the scan cache.
        mDeviceEntityLists.clear();
        mDeviceEntityLists.addAll(itemClickLists);
    }

    /**
     * 设置接收协议消息的Handler
     */
    public void setReceiveHandler(Handler handler) {
        mReceiveHandler = handler;
    }

    /**
     * * 通知obervers 事件类型和事件消息
     */
    private void sendMessage(Message msg, Object obj) {
        // Any thread may call this: the entity is posted to mHandler and handed to observers later
        // on the main thread.
        ObserverEntity observerEntity = new ObserverEntity();
        observerEntity.type = msg.ordinal();
        observerEntity.obj = obj;
        mHandler.obtainMessage(msg.ordinal(), observerEntity).sendToTarget();
    }

    /**
     * * 添加一个Observer观察者, 并通知当前连接的状态
     *
     * @param o
     */
    @Override
    public synchronized void addObserver(Observer o) {
        // Runs the Observable registration first, so the fresh status that follows also reaches
        // the new observer. Every other observer receives it as well.
        super.addObserver(o);
        notifyConnectStatus();
    }

    /**
     * * 初始化 BleConnector 和 Bluetooth的广播
     *
     * @param context
     */
    public static synchronized void init(Context context) {
        // Only the first call creates the manager, binds the service and registers the Bluetooth
        // receiver. Later calls are ignored, and the context passed first is kept for good.
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) {
                    instance = new BleManager(context);
                    instance.initBleService();
                    instance.registerBluetoothStatusBroadcast();
                }
            }
        }
    }

    public static BleManager getInstance() {
        // Fails fast with IllegalArgumentException when init has not run yet.
        if (instance == null) {
            throw new IllegalArgumentException("BleConnector instance is NULL, please To initialize");
        }
        return instance;
    }

    /**
     * * //搜索设备线程锁
     */
    String START_SCAN_LOCK = "start_scan_lock";

    /**
     * 用于在子线程发送消息
     *
     * @param context
     */
    private BleManager(Context context) {
        mCorAppContext = context;
        // Gives the singleton a main-thread handler; every notification passes through
        // handleMessage below.
        mHandler = new Handler(context.getMainLooper()) {

            @Override
            public void handleMessage(android.os.Message msg) {
                // Observable.notifyObservers does nothing unless setChanged was called first, so
                // this call must stay before it.
                setChanged();
                notifyObservers(msg.obj);
            }

        };
    }

    /**
     * * 添加到自动连接Set中并直接连接
     *
     * @param macAddress
     */
    public void restartConnect(String macAddress) {
        // Adds the address to the auto-connect set before connecting, so the service already lists
        // it when the connection attempt starts.
        mBleService.addAutoConnectSet(macAddress);
        mBleService.connectDirectlyNotSetCallback(macAddress);
    }

    /**
     * * 搜索设备UI指令
     */
    public void startScanDevice() {
        // Direct scan mode sends the whole list on every named hit and uses no timer. startScan
        // runs on a new thread inside START_SCAN_LOCK, so it cannot interleave with a stop
        // request.
        if (mBleService != null) {
            mUpdateDeviceLists.clear();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    synchronized (START_SCAN_LOCK) {
                        int code = mBleService.startScan(new BleScanCallback() {

                            @Override
                            public void onScanCallback(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                                DebugLog.e("device" + device);
                                directAddDevice(device, rssi, scanRecord);
                            }
                        });

                        // SCAN_RUNNING leaves isScanning unchanged. SCAN_FAILED sends
                        // DIRECT_SCAN_RESULT with a null obj, so observers must accept null for
                        // this message.
                        if (code == BlePublicApi.SCAN_STARTED) {
                            isScanning = true;
                        } else if (code == BlePublicApi.SCAN_RUNNING) {
                            // 扫描已经开始, 不做处理
                        } else if (code == BlePublicApi.SCAN_FAILED) {
                            isScanning = false;
                            sendMessage(Message.DIRECT_SCAN_RESULT, null);
                        }
                    }
                }
            }, "BleManger.startScanDevice").start();
        }
    }

    /**
     * Timer scan mode first posts the current list, then starts scanning. New hits pass through
     * addDevice and reach observers on the 3 s timer rather than one by one.
     */
    public void startScanDevice(boolean isRefresh) {
        if (mBleService != null) {
            // With isRefresh true, mClearCount is set to CLEAR_CACHE_TIMES, so this post still
            // sends the old list but then empties the cache, and the new scan starts from an empty
            // list.
            postHandlerScanResult(isRefresh);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (START_SCAN_LOCK) {
                        int code = mBleService.startScan(new BleScanCallback() {

                            @Override
                            public void onScanCallback(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                                addDevice(device, rssi, scanRecord);
                            }
                        });

                        if (code == BlePublicApi.SCAN_STARTED) { //扫描开始
                            isScanning = true;
                        } else if (code == BlePublicApi.SCAN_RUNNING) { //扫描已经开始
                            // A scan is already running, so no new hits may arrive soon; the
                            // current list is posted right away instead of waiting for the timer.
                            postHandlerScanResult(false);//扫描已经启动了，直接回调UI更新
                        } else if (code == BlePublicApi.SCAN_FAILED) {
                            isScanning = false;
                            // A null SCAN_RESULT tells observers that the scan could not start.
                            sendMessage(Message.SCAN_RESULT, null);
                        }
                    }
                }
            }, "BleManger.startScanDevice").start();
        }
    }

    /**
     * *更新设备连接状态
     *
     * @param deviceEntity 更新设备的连接状态
     */
    public void updateConnectDeviceStatus(DeviceEntity deviceEntity) {
        // Only entries in the history map take the new status. An unknown address still causes a
        // fresh post, so the screen updates either way.
        DeviceEntity cacheDeviceEntity = mDeviceEntityMap.get(deviceEntity.getMacAddress());
        if (cacheDeviceEntity != null) {
            cacheDeviceEntity.setStatus(deviceEntity.getStatus());
        }
        postHandlerScanResult(false);
    }

    /**
     * *停止搜索设备
     *
     * @param isClear 是否清除缓存
     */
    public void stopScanDevice(boolean isClear) {
        // The timer is cancelled at once on the caller's thread, but the scan stop runs later on
        // its own thread under START_SCAN_LOCK. Clearing the cache also resets the tick count.
        if (mBleService != null) {
            stopScanTimer();
            if (isClear) {
                synchronized (instance) {
                    mDeviceEntityLists.clear();
                    mClearCount = 0;
                }
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (START_SCAN_LOCK) {
                        int errCode = mBleService.stopScan(null);
                        DebugLog.i("stopScan, state=" + errCode);
                        isScanning = false;
                    }
                }
            }, "BleManger.stopScanDevice").start();
        }
    }

    private void stopScanTimer() {
        if (mScanTimer != null) {
            mScanTimer.cancel();
            mScanTimer = null;
        }
    }

    /**
     * * 直接更新设备的RSSI值
     */
    private void directAddDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Devices with an empty name are ignored completely here, with no RSSI update, unlike in
        // addDevice. Each named hit, new or already known, sends the whole unsorted cache with no
        // history merged.
        synchronized (instance) {
            if (!TextUtils.isEmpty(device.getName())) {
                mUpdateDeviceLists.clear();
                DeviceEntity dsb = null;
                boolean isExistInList = false;
                for (DeviceEntity listDev : mDeviceEntityLists) {
                    // Matches by comparing address strings; the first match ends the search, so a
                    // duplicate address later in the list is never updated.
                    if (listDev.getMacAddress().equals(device.getAddress())) {
                        isExistInList = true;
                        if (rssi != listDev.getRssi()) {
                            listDev.setRssi(rssi);
                        }
                        break;
                    }
                }
                if (!isExistInList) {
                    dsb = new DeviceEntity(device, rssi, scanRecord);
                    mDeviceEntityLists.add(dsb);
                    mUpdateDeviceLists.addAll(mDeviceEntityLists);
                    sendMessage(Message.DIRECT_SCAN_RESULT, new ArrayList<>(mUpdateDeviceLists));
                } else {
                    mUpdateDeviceLists.addAll(mDeviceEntityLists);
                    sendMessage(Message.DIRECT_SCAN_RESULT, new ArrayList<>(mUpdateDeviceLists));
                }
            }
        }
    }

    /**
     * *添加设备列表
     *
     * @param device
     * @param rssi
     * @param scanRecord
     */
    private void addDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // A known address gets its RSSI updated even if it now shows no name. An unknown address
        // is added only when it has a name, and adding one starts the timer if it is not running.
        synchronized (instance) {
            boolean deviceFound = false;
            //动态更新缓存数据中的Device的RSSI
            for (DeviceEntity listDev : mDeviceEntityLists) {
                if (listDev.getMacAddress().equals(device.getAddress())) {
                    deviceFound = true;
                    // An RSSI change alone sends nothing; observers see it at the next timer tick.
                    if (rssi != listDev.getRssi()) {
                        listDev.setRssi(rssi);
                    }
                    break;
                }
            }
            if (deviceFound==false && !TextUtils.isEmpty(device.getName())) {
                DeviceEntity dsb = new DeviceEntity(device, rssi, scanRecord);
                mDeviceEntityLists.add(dsb);
                startCheckDeviceListsUpdate();
            }

        }
    }

    /**
     * First tick at delay 0, then every 3000 ms on the Timer thread. Each tick posts before
     * counting. For example, ticks at 0, 3, 6 and 9 s see counts 0 to 3, and the 12 s tick sees 4
     * and clears the cache.
     */
    private void startCheckDeviceListsUpdate() {
        if (mScanTimer == null) {
            mScanTimer = new Timer();
            mScanTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    postHandlerScanResult(false);
                    mClearCount++;
                }
            }, 0, SCAN_TIME_DELAY_2_SEND);
        }
    }

    /**
     * 发送扫描结果: 已连接和正在连接的设备在前, 其后为搜索到的设备
     */
    public void postHandlerScanResult(boolean isRefresh) {
        // Sorting, merging and clearing all run under the instance lock, so scan callbacks and
        // timer ticks cannot change mDeviceEntityLists halfway through.
        synchronized (instance) {
            if (isRefresh) {
                mClearCount = CLEAR_CACHE_TIMES;
            }
            //对剩余的Device列表排序
            Collections.sort(mDeviceEntityLists, new Comparator<DeviceEntity>() {

                @Override
                public int compare(DeviceEntity o1, DeviceEntity o2) {
                    // Sorts by name ignoring case; getDeviceName must not return null, because
                    // compareToIgnoreCase would throw on it.
                    return o1.getDeviceName().compareToIgnoreCase(o2.getDeviceName());
                }
            });

            mUpdateDeviceLists.clear();
            // Connected or connecting history entries go first, in history order, followed by the
            // sorted scan hits. For example, history A (connected), B (disconnected) plus scan
            // hits c, b, a produce A, b, c.
            if (mDeviceEntityMap.size() > 0) {
                Iterator<Map.Entry<String, DeviceEntity>> iter = mDeviceEntityMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, DeviceEntity> entry = iter.next();
                    DeviceEntity entity = entry.getValue();
                    if (entity.isConnected() || entity.isConnecting()) {
                        entity.setConnectHistoryEntity();
                        mUpdateDeviceLists.add(entity);
                        //把已留存的连接历史记录在新框中删除
                        delEleInLists(mDeviceEntityLists, entity);
                    }
                }
            }
            mUpdateDeviceLists.addAll(mDeviceEntityLists);

            // The cache is cleared only after its entries were copied into mUpdateDeviceLists, so
            // this post still shows them and the next one starts empty.
            if (mClearCount == CLEAR_CACHE_TIMES) { //达到次数后清空缓存
                mDeviceEntityLists.clear();
                mClearCount = 0;
            }
            // Observers get a copy, since mUpdateDeviceLists is cleared and refilled on the next
            // post while they may still be reading.
            sendMessage(Message.SCAN_RESULT, new ArrayList<>(mUpdateDeviceLists));
        }
    }

    /**
     * * 蓝牙连接状态监听
     */
    private ConnectStateCallback mConnectStateCallback = new ConnectStateCallback() {

        @Override
        public void onConnectStateCallback(String macAddress, int status) {
            DebugLog.e("[zys-->] ConnectStateCallback");
            // A pending address that connects is disconnected straight away. Its status is not
            // recorded and no observer hears of the connection.
            if (BluetoothGatt.STATE_CONNECTED == status && mCacheInvalidConnected.size() > 0 && mCacheInvalidConnected.containsKey(macAddress) && mBleService != null) {
                mBleService.disconnect(macAddress);
            } else {
                // Only history entries keep the state; for an address outside the history,
                // observers still receive the status message below.
                DeviceEntity connectEntity = mDeviceEntityMap.get(macAddress);
                if (connectEntity != null) {
                    connectEntity.setStatus(status);
                }
                // Only STATE_CONNECTED adds the address. Any other state, connecting included,
                // removes it, so commands are sent to fully connected devices only.
                if (BluetoothGatt.STATE_CONNECTED == status) {
                    if(!mConnectedMacLists.contains(macAddress)){
                        mConnectedMacLists.add(macAddress);
                    }
                } else {
                    delEleInLists(mConnectedMacLists, macAddress);
                }
                // A fresh entity carries just the address and status, so observers do not share a
                // history entry object.
                DeviceEntity connectStatus = new DeviceEntity();
                connectStatus.setMacAddress(macAddress);
                connectStatus.setStatus(status);
                sendMessage(Message.CONNECT_STATUS, connectStatus);
            }
        }
    };

    /**
     * * 用连接记录更新缓存和自动连接Set
     *
     * @param deviceEntityLists
     */
    public void setMacAddrSp2Cache(ArrayList<DeviceEntity> deviceEntityLists) {
        // Does nothing for a null list or while unbound. Otherwise it rebuilds the history map and
        // auto-connect set from the given list alone. An empty list clears both. A repeated
        // address keeps its first position, but the later entity replaces the earlier one.
        if (deviceEntityLists != null && mBleService!=null) {
            mBleService.removeAutoConnectset();
            this.mDeviceEntityMap.clear();
            for (DeviceEntity entity : deviceEntityLists) {
                entity.setConnectHistoryEntity();
                this.mDeviceEntityMap.put(entity.getMacAddress(), entity);
                mBleService.addAutoConnectSet(entity.getMacAddress());
                Log.e("cxj", "entity " + entity.getWhichShoe());
            }
            Log.e("cxj", "notifyConnectStatus ");
            // Reconnection starts only after the whole auto-connect set is filled, and fresh
            // status is sent to observers afterwards.
            mBleService.autoreallyConnect();
            notifyConnectStatus();
        }
    }

    /**
     * 存在则删除此元素, 返回原集合
     */
    private <T extends Object> List<T> delEleInLists(List<T> lists, T t) {
        // Removes only the first element that t.equals matches, so t must not be null. The list is
        // changed in place, and the same instance is returned for chaining.
        int tmpExistPos = -1;
        for (int index = 0; index < lists.size(); index++) {
            T tmpT = lists.get(index);
            if (t.equals(tmpT)) {
                tmpExistPos = index;
                break;
            }
        }
        if (tmpExistPos != -1) {
            lists.remove(tmpExistPos);
        }
        return lists;
    }

    /**
     * * 手动连接设备
     *
     * @param mAddress
     */
    public void connect2Device(String mAddress) {
        if (mBleService != null) {
            // Drops every pending disconnect-on-connect address, so an earlier
            // cacheInvalidConnected call cannot undo this manual connect.
            mCacheInvalidConnected.clear();
            mBleService.autoConnectDirectlyNotSetCallback(mAddress);
        }
    }

    //不支持自动重连
    public void connect2DeviceNotAutoConnect(String mAddress) {
        if (mBleService != null) {
            // Clears the pending disconnect addresses just as connect2Device does.
            mCacheInvalidConnected.clear();
            mBleService.connectDirectlyNotSetCallback(mAddress);
        }
    }
    /**
     * * 获取连接历史列表
     *
     * @return
     */
    public ArrayList<DeviceEntity> getConnectHistoryLists() {
        // Returns null, not an empty list, when there is no history. It also resets every history
        // entry to disconnected. Callers receive the shared entity objects, so
        // postHandlerScanResult no longer places them at the top until a status update arrives.
        ArrayList<DeviceEntity> connectHistoryLists = null;
        if (mDeviceEntityMap.size() > 0) {
            connectHistoryLists = new ArrayList<>();
            Iterator<Map.Entry<String, DeviceEntity>> iter = mDeviceEntityMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, DeviceEntity> entry = iter.next();
                DeviceEntity entity = entry.getValue();
                entity.setStatus(BlePublicApi.STATE_DISCONNECTED);
                connectHistoryLists.add(entity);
            }
        }
        return connectHistoryLists;
    }

    /**
     * 只关闭自己手动点击要断开连接的设备(可以搜索到的列表,并且连接成功的)
     *
     * @param macAddress
     */
    public void disconnect(String macAddress) {
        if (mBleService != null) {
            synchronized (instance) {
                // Disconnecting, dropping the address from history and the connected list, and
                // rewriting preferences all happen under the instance lock. The auto-connect set
                // is not changed here.
                mBleService.disconnect(macAddress);
                mDeviceEntityMap.remove(macAddress);
                delEleInLists(mConnectedMacLists, macAddress);
                //从sp中移除一个连接的设备
                ArrayList<DeviceEntity> macAddrSpLists = SharePreferecnceUtil.getMacAddressJsonData(mCorAppContext);
                // The probe has an empty name and only the address, so the saved entry is found
                // only when DeviceEntity.equals compares addresses.
                delEleInLists(macAddrSpLists, new DeviceEntity("", macAddress));
                SharePreferecnceUtil.setMacAddressJsonData(mCorAppContext, macAddrSpLists);
            }
        }
    }

    /**
     * 缓存连接后需立即断开的设备地址
     *
     * @param macAddress
     */
    public void cacheInvalidConnected(String macAddress) {
        // Adding an address twice just overwrites the same key; connect2Device and
        // connect2DeviceNotAutoConnect clear this map.
        mCacheInvalidConnected.put(macAddress, macAddress);
    }

    /**
     * *不自动连接指定设备
     *
     * @param dsbLists
     */
    public void removeDirectLists2AutoConnect(List<DeviceEntity> dsbLists) {
        // Only takes the addresses out of the auto-connect set; links stay open and history and
        // preferences are untouched.
        if (mBleService != null) {
            for (DeviceEntity entity : dsbLists) {
                mBleService.removeAutoConnectSet(entity.getMacAddress());
            }
        }
    }

    /**
     * 只关闭自己断开连接手动点击要断开连接的设备(可以搜索到的列表,并且连接成功的)
     *
     * @param disconnectDirectLists
     */
    public void disconnectDirectLists(List<DeviceEntity> disconnectDirectLists) {
        // Each entity goes through the full disconnect, so preferences are read and written once
        // per entity.
        for (DeviceEntity entity : disconnectDirectLists) {
            disconnect(entity.getMacAddress());
        }
    }

    /**
     * * 清除已保存在SP的Mapping 和 自动连接Set的Mapping
     */
    public void disconnectAll() {
        // Clears the auto-connect set, history and connected list. setMacAddressJsonData(null)
        // then stores null in preferences, and its setMacAddrSp2Cache call stops at the null
        // check. No disconnect call is made here.
        mBleService.removeAutoConnectset();
        mDeviceEntityMap.clear();
        mConnectedMacLists.clear();
        setMacAddressJsonData(null);
    }

    /**
     * * 关闭所有的新/旧连接的Device
     */
    public void disconnectAllDevices() {
        if (mBleService != null) {
            // Only addresses in the history map receive a disconnect call before everything is
            // wiped.
            Iterator<Map.Entry<String, DeviceEntity>> iter = mDeviceEntityMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, DeviceEntity> entry = iter.next();
                DeviceEntity deviceEntity = entry.getValue();
                mBleService.disconnect(deviceEntity.getMacAddress());
            }

            disconnectAll();
        }
    }

    /**
     * * 关闭所有的未连接的Device
     */
    public void disUnconnectedDevices() {
        if (mDeviceEntityMap.size() > 0) {
            // The entities are collected first because disconnect removes entries from
            // mDeviceEntityMap. Removing them while the iterator is still walking the map would
            // throw ConcurrentModificationException.
            ArrayList<DeviceEntity> tmpDelLists = new ArrayList<>();
            Iterator<Map.Entry<String, DeviceEntity>> iter = mDeviceEntityMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, DeviceEntity> entry = iter.next();
                DeviceEntity entity = entry.getValue();
                if (!entity.isConnecting() && !entity.isConnected()) {
                    tmpDelLists.add(entity);
                }
            }
            disconnectDirectLists(tmpDelLists);
        }
    }

    /**
     * *设置接收ProtoHandler从后台传递过来的消息;
     *
     * @param handler
     */
    public void setHandler(Handler handler) {
        // Writes the same field as setReceiveHandler; registerProtocol calls this with the handler
        // it was given.
        this.mReceiveHandler = handler;
    }

    /**
     * * 注入具体的协议,并把此Handler租住到协议中;
     *
     * @param clazz
     * @param handler
     */
    public void registerProtocol(Class<? extends Protocol> clazz, Handler handler) {
        // Does nothing while unbound. A protocol is created by reflection on the first call for
        // its class, which needs an accessible no-argument constructor. Later calls reuse it and
        // only swap the handler. Each call also hands the protocol to the service.
        if (mBleService != null) {
            try {
                String name = clazz.getName();
                Protocol p = mProtocolMaps.get(name);
                if(p == null){
                    Protocol protocol = clazz.newInstance();
                    // The ProtocolBtLight instance is also kept in mProtocolBtLight and given the
                    // service; every speaker command below depends on this step.
                    if(protocol instanceof ProtocolBtLight) {
                        mProtocolBtLight = (ProtocolBtLight)protocol;
                        mProtocolMaps.put(name,mProtocolBtLight);
                        mProtocolBtLight.setBleApi(mBleService);
                    } else {
                        mProtocolMaps.put(name, protocol);
                    }
                }
                mProtocolMaps.get(name).setHandler(handler);
                // 设置注入的事件Handler
                setHandler(handler);
                mBleService.setProtocol(mProtocolMaps.get(name));
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * * 初始化BLE服务
     */
    private void initBleService() {
        // Binding completes asynchronously, so mBleService is still null when init returns and
        // stays null until onServiceConnected runs.
        Intent bindIntent = new Intent(mCorAppContext, BleApi.class);
        mCorAppContext.bindService(bindIntent, onServicecon, Context.BIND_AUTO_CREATE);
    }

    /**
     * * 蓝牙开关状态广播
     */
    private class BluetoothStatusBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Turning Bluetooth on does nothing here. Turning it off sends fresh status and a
            // refresh post.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int bleState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (BluetoothAdapter.STATE_ON == bleState) {
                } else if (BluetoothAdapter.STATE_OFF == bleState) {
                    //蓝牙关闭时刷新连接状态和扫描列表
                    notifyConnectStatus();
                    // true makes this post empty the scan cache afterwards, because the devices
                    // shown before Bluetooth went off can no longer be reached.
                    postHandlerScanResult(true);
                }
            }
        }
    }

    public void removeAutoConnectSet(String address) {
        if (mBleService != null) {
            mBleService.removeAutoConnectSet(address);
        }
    }

    /**
     * Returns false while the service is not bound.
     */
    public boolean isCommunicte(String address) {
        boolean ret = false;
        if (mBleService != null) {
            ret = mBleService.isCommunicte(address);
        }
        return ret;
    }

    /**
     * Null until registerProtocol has created a ProtocolBtLight.
     */
    public ProtocolBtLight getProtocolBtLight() {
        if(mProtocolBtLight!=null){
            return mProtocolBtLight;
        }
        return null;
    }

    //注册蓝牙状态广播
    private void registerBluetoothStatusBroadcast() {

        IntentFilter intentFilter = new IntentFilter();
        // Only Bluetooth on and off changes reach the receiver.
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        mBluetoothStatusBroadcast = new BluetoothStatusBroadcast();
        mCorAppContext.registerReceiver(mBluetoothStatusBroadcast, intentFilter);
    }

    private void unRegisterBluetoothStatusBroadcast() {
        if (mBluetoothStatusBroadcast != null) {
            // The field is set to null so that a second call does not unregister again, which
            // Android rejects with IllegalArgumentException.
            mCorAppContext.unregisterReceiver(mBluetoothStatusBroadcast);
            mBluetoothStatusBroadcast = null;
        }
    }


    /**
     * * 添加至SharePreference中的记录
     *
     * @param macAddrJsonData
     */
    public void setMacAddressJsonData(ArrayList<DeviceEntity> macAddrJsonData) {
        // Saves to preferences first, then rebuilds the cache from the same list, so both stay in
        // step and saved devices are reconnected.
        SharePreferecnceUtil.setMacAddressJsonData(mCorAppContext, macAddrJsonData);
        setMacAddrSp2Cache(macAddrJsonData);
    }

    public void addMacAddrJsonData(DeviceEntity dsb) {
        ArrayList<DeviceEntity> macAddrSpLists = SharePreferecnceUtil.getMacAddressJsonData(mCorAppContext);
        // Any saved entry with the same address is removed before the new one is appended, so
        // re-adding a device moves it to the end instead of duplicating it.
        delEleInLists(macAddrSpLists, new DeviceEntity("", dsb.getMacAddress()));
        macAddrSpLists.add(dsb);
        setMacAddressJsonData(macAddrSpLists);
    }

    /**
     * Counts every history entry, disconnected ones included.
     */
    public int getConnectHistoryCount(){
        return mDeviceEntityMap.size();
    }

    public int getConnectedNum(){
        return mConnectedMacLists.size();
    }

    /**
     * Only history entries count; an address connected outside the history is not included.
     */
    public int getConnectedAndConnectingCount() {
        int count = 0;
        if (mDeviceEntityMap.size() > 0) {
            Iterator<Map.Entry<String, DeviceEntity>> iter = mDeviceEntityMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, DeviceEntity> entry = iter.next();
                DeviceEntity entity = entry.getValue();
                if (entity.isConnecting() || entity.isConnected()) {
                    count++;
                }
            }
        }
        return count;
    }

    public String getMac()
    {
        if(mConnectedMacLists.size() > 0)
        {
            // Returns the earliest address still connected, or an empty string when none is.
            return mConnectedMacLists.get(0);
        }
        return "";
    }

    public void setBoxMode(byte mode)
    {
        // Every speaker command below follows this pattern: nothing is sent unless the protocol
        // exists and a device is connected, and then the command goes to each connected address in
        // connect order.
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.setBoxMode(mac, mode);
            }
        }
    }

    public void getBoxMode()
    {
        // Only sends the request; the method returns nothing, so the mode can arrive only through
        // the handler given to the protocol.
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.getBoxMode(mac);
            }
        }
    }

    public void setRadioSearchMode(byte mode,String str)
    {
        // The same mode and text go unchanged to every connected address.
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.setRadioSearchMode(mac,mode,str);
            }
        }
    }

    public void getRadioCurrentFrequency()
    {
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.getRadioCurrentFrequency(mac);
            }
        }
    }

    public void closeRadio()
    {
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.closeRadio(mac);
            }
        }
    }

    public void stopRadioSearch()
    {
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.stopRadioSearch(mac);
            }
        }
    }

    public void setEQMode(byte mode)
    {
        // Each connected speaker gets the same EQ mode byte.
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.setEQMode(mac,mode);
            }
        }
    }

    public void getEQMode()
    {
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.getEQMode(mac);
            }
        }
    }

    public void restoreEQ()
    {
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.restoreEQ(mac);
            }
        }
    }

    public void setEQDeviationValue()
    {
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            // No value is passed from here; only the address goes to the protocol.
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.setEQDeviationValue(mac);
            }
        }
    }

    public void getPlayStatus()
    {
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.getPlayStatus(mac);
            }
        }
    }

    public void setMusicPraNext(byte mode)
    {
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.setMusicPraNext(mac,mode);
            }
        }
    }

    public void setVolume(byte volume)
    {
        // The volume byte is passed on unchanged to each connected speaker.
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.setVolume(mac,volume);
            }
        }
    }

    public void getVolume()
    {
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.getVolume(mac);
            }
        }
    }

    public void setPlayStatus(byte status){
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.setPlayStatus(mac,status);
            }
        }
    }


    public void setPlayMode(byte mode)
    {
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.setPlayMode(mac,mode);
            }
        }
    }

    public void setPlayPosition(int position)
    {
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                // The position is cut to its low 8 bits. For example, 200 becomes the byte -56
                // (0xC8), and 300 becomes 44, the same as 300 - 256.
                mProtocolBtLight.setPlayPosition(mac, (byte) position);
            }
        }
    }

    public void setDelTfMusic()
    {
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.setDelTfMusic(mac);
            }
        }
    }

    public void getTfPlayList()
    {
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.getTfPlayList(mac);
            }
        }
    }

    public void getCurMusicInfo()
    {
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.getCurMusicInfo(mac);
            }
        }
    }

    public void setChannel(byte whichChannel){
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                // Every connected speaker is given the same channel byte.
                mProtocolBtLight.setChannel(mac,whichChannel);
            }
        }
    }

    public void getChannel(){
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.getChannel(mac);
            }
        }
    }

    public void isPairedBox(){
        // Sends the query to every connected address.
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.isPairedBox(mac);
            }
        }
    }

    public void setConnectDeputyBox(){
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.setConnectDeputyBox(mac);
            }
        }
    }


    public void getDeviceVersion(){
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.getDeviceVersion(mac);
            }
        }
    }

    public void setConnectDepuiyBox(byte status){
        // Each connected speaker receives the same status byte.
        if (mProtocolBtLight != null && mConnectedMacLists.size() > 0) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.setConnectDepuiyBox(mac,status);
            }
        }
    }

    public void setColor(String hexStrColor,int progress){
        // Expects at least six hex digits with no prefix. "FF8000" gives FF, 80 and 00, "#FF8000"
        // would give #F, F8 and 00, and a shorter string throws StringIndexOutOfBoundsException.
        String red = hexStrColor.substring(0,2);
        String green = hexStrColor.substring(2,4);
        String blue = hexStrColor.substring(4,6);
        setColor(red,green,blue,progress);
    }

    public void setColor(String red, String green, String blue, int progress){
        if (mProtocolBtLight != null) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
            }
        }
    }

    public void setColor(String red, String green, String blue, int xColor, float xPoint, float yPoint,String hexStrColor)
    {
        // Stores values per connected address only, and only once the protocol is registered. The
        // point is saved as "x,y", so 0.25 and 0.5 become "0.25,0.5", next to the hex color.
        if(mProtocolBtLight != null){
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                SqlUtil.updateXY(mConnectedMacLists.get(i),xPoint + "," + yPoint);
                SqlUtil.updateRGB(mConnectedMacLists.get(i),hexStrColor);
            }
        }
    }

    public void readColorState(){
        if (mProtocolBtLight != null) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
            }
        }
    }

    public String readColor(){
        String color = null;
        if (mProtocolBtLight != null) {
            // Each pass overwrites color, so the result is the stored color of the last connected
            // address. It is null when nothing is connected or no protocol is registered.
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                color = SqlUtil.queryDeviceRgb(mConnectedMacLists.get(i));
            }
        }
        return color;
    }


}
