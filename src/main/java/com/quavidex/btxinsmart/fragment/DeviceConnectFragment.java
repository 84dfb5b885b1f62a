/*
 * Lists Bluetooth LE devices found by scanning, lets the user select several and connects them one
 * at a time, and asks for Bluetooth and, from Android M on, location to be turned on. Scan results
 * reach the adapter through onDirectScanResultLists; item clicks set the selection and the setting
 * button's mode, and the button opens system Bluetooth settings, runs connect2Devices or
 * disconnects the selection. mHandler runs scan start and stop, dialog changes and the deferred
 * disconnect. The connect worker holds LOCK and waits after each request until onBleConnectStatus
 * or onDestroy notifies it, sharing isConnecting, isFlagConnectOnce and mCurConnectMac with them.
 */
package com.quavidex.btxinsmart.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.blelib.ble.bleapi.BleUtils;
import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.activity.OpenDialogActivity;
import com.quavidex.btxinsmart.adapter.DiscoverBleDeviceAdapter;
import com.quavidex.btxinsmart.btaudio.bean.DeviceEntity;
import com.quavidex.btxinsmart.btaudio.ui.BleDialog;
import com.quavidex.btxinsmart.utils.SharePreferecnceUtil;
import com.quavidex.btxinsmart.utils.SqlUtil;
import com.quavidex.btxinsmart.utils.ToastUI;

import java.util.ArrayList;
import java.util.List;

public class DeviceConnectFragment extends BaseHomeFragment {

    /**
     * Monitor for the connect worker, which waits on it after each request while
     * onBleConnectStatus and onDestroy notify it. As a string literal it is interned, so any other
     * code synchronizing on the literal "lock" shares this monitor.
     */
    private static final String LOCK = "lock";

    /**
     * Request code for the system location settings screen; onActivityResult checks it.
     */
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 0;

    @Bind(R.id.lay_base_left)
    RelativeLayout layLeft;

    @Bind(R.id.lay_base_right)
    RelativeLayout layRight;

    @Bind(R.id.tv_base_title)
    TextView tvTitle;

    @Bind(R.id.lay_device)
    LinearLayout layDevice;

    @Bind(R.id.lay_none)
    LinearLayout layNone;

    @Bind(R.id.img_base_right)
    ImageView ivRefresh;

    @Bind(R.id.btn_setting)
    Button btnSetting;

    @Bind(R.id.listview)
    ListView mDeviceListView;

    private BluetoothDevice mDevice = null;

    /**
     * Chooses what the setting button does: onClick runs connect2Devices for
     * CONNECT_TYPE_2_CONNECTED, disConnectBle for CONNECT_TYPE_2_DISCONNECTED and nothing for
     * idle. Only setBtnStatus changes it.
     */
    private int mBtnClickType = CONNECT_TYPE_2_IDLE;
    private static final int CONNECT_TYPE_2_IDLE = -1;
    private static final int CONNECT_TYPE_2_CONNECTED = 0x00;
    private static final int CONNECT_TYPE_2_DISCONNECTED = 0x01;

    private static final int HANDLER_DISCONNECTED = 0x00;
    private static final int HANDLER_MSG_OPEN_DIALOG = 12;

    private static final int START_SCAN = 0x16;
    private static final int STOP_SCAN = 0x17;
    public static final int SELECT_MAX = 8;// 最大选择数量

    private Animation mAnimation;
    private ProgressDialog mProgressDialog;
    private DiscoverBleDeviceAdapter mBleDeviceAdapter;

    /**
     * True while the connect worker works through the selection; scan results are ignored
     * meanwhile and onDestroy uses it to report an unfinished connection. Set on the worker
     * thread, cleared on the UI thread.
     */
    private boolean isConnecting;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Armed before each connect request and cleared by the first matching connected or status 4
     * callback, so one request produces one notify.
     */
    private boolean isFlagConnectOnce;
    /**
     * Address the worker is currently connecting; onBleConnectStatus reacts further only to
     * callbacks for this address.
     */
    private String mCurConnectMac;
    private BleDialog bleDialog;
    /**
     * Non-null once startOpenDialog has launched OpenDialogActivity, which blocks a second launch;
     * onActivityResult and closeBle reset it.
     */
    private Intent intent;
    private CSmartApplication mAplication;
    /**
     * Taken from the "start_key" argument, 1 when the bundle lacks that key; stays 0 when there
     * are no arguments.
     */
    private int mStartKey;

    private void startAnimation() {
        ivRefresh.startAnimation(mAnimation);
    }

    private void stopAnimation() {
        // Checks for a null ivRefresh, so it does nothing when the views are not bound.
        if (ivRefresh != null) {
            ivRefresh.clearAnimation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On API 23 and above, every start shows the location prompt again while both the network
        // and GPS providers are off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isLocationEnable(getActivity())) showOpenGPSTipDialog();
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_device_connect;
    }

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {
        mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scan_ble_progress_anim);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mStartKey = bundle.getInt("start_key", 1);
            Log.e("cxj", "mStartKey==" + mStartKey);
        }
        initDate();
        // When Bluetooth is off, OpenBleDialog builds the BleDialog whose callback either requests
        // enabling or finishes the activity.
        if (!BleUtils.isBluetoothOpen(mActivity)) {
            OpenBleDialog();
        }

        initTitle();
    }

    private void startOpenDialog() {
        // Launches OpenDialogActivity at most once until intent is reset; its result comes back to
        // onActivityResult with request code 10001.
        if (intent == null) {
            intent = new Intent(getActivity(), OpenDialogActivity.class);
            startActivityForResult(intent, 10001);
        }
    }

    /**
     * Builds a new adapter on every call, so openBleSuccess calling it again replaces the previous
     * list and selection.
     */
    private void initDate() {
        CSmartApplication.getInstance();
        mAplication = CSmartApplication.getInstance();
        mBleDeviceAdapter = new DiscoverBleDeviceAdapter(getContext());
        mDeviceListView.setOnItemClickListener(mDeviceItemClickListener);
        mDeviceListView.setAdapter(mBleDeviceAdapter);
    }

    /**
     * Called with a newly reported device: records its address in the application and the
     * database, shows the device layout with a grey connect button, and posts START_SCAN so
     * scanning starts through mHandler. Always returns true.
     */
    @Override
    protected boolean showResult(BluetoothDevice device) {
        ivRefresh.startAnimation(mAnimation);
        mDevice = device;
        mAplication.addDevice(mDevice.getAddress());
        SqlUtil.insertDevice(mDevice);
        layDevice.setVisibility(View.VISIBLE);
        layNone.setVisibility(View.GONE);

        btnSetting.setText(R.string.dev_con_connect);
        btnSetting.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.black_9));

        mHandler.sendEmptyMessage(START_SCAN);
        return true;
    }

    /**
     * Undoes showResult. With mDevice null, setBtnStatus no longer changes the button, so it keeps
     * the setting text that onClick compares with dev_con_setting to open system Bluetooth
     * settings. All devices are disconnected before the base class handles the event.
     */
    @Override
    protected void bleDisconnect() {
        ivRefresh.clearAnimation();
        mDevice = null;
        if (layDevice != null)
            layDevice.setVisibility(View.GONE);
        layNone.setVisibility(View.VISIBLE);
        btnSetting.setText(R.string.dev_con_setting);
        btnSetting.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_pink));
        btnSetting.setEnabled(true);
        mBleManager.disconnectAllDevices();
        super.bleDisconnect();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("cxj", "onDestroy");
        // A connection still in progress is reported to the manager as invalid for the address
        // being connected.
        if (isConnecting && !TextUtils.isEmpty(mCurConnectMac))
            mBleManager.cacheInvalidConnected(mCurConnectMac);
        // Wakes the waiting connect worker, which returns if mIsDestroy is set.
        synchronized (LOCK) {
            LOCK.notify();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results other than RESULT_OK are handled; for request 10001 with RESULT_TURN_ON the
        // system enable request is launched and intent cleared so startOpenDialog can launch
        // again.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 10001 && resultCode == OpenDialogActivity.RESULT_TURN_ON) {
                intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(intent);
                intent = null;
            } else if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {//系统定位设置界面返回
                if (isLocationEnable(getActivity())) {
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops scanning and clears the scan cache, while hiding through
        // onShowFragment keeps the cache.
        stopScanDevice(true);
    }

    private void initTitle() {
        tvTitle.setText(getString(R.string.device_connect_fragment_title));
        ivRefresh.setImageResource(R.drawable.icon_refresh);
    }

    private void startScanDevice(boolean isRefresh) {
        // isRefresh goes to the manager; only the refresh button, through resetStatus, passes
        // true.
        mBleManager.startScanDevice(isRefresh);
        startAnimation();
        // Each scan ends itself after 6000 ms; an earlier scan's pending STOP_SCAN is dropped.
        mHandler.removeMessages(STOP_SCAN);
        mHandler.sendEmptyMessageDelayed(STOP_SCAN, 6000);
    }

    private void stopScanDevice(boolean isClearCache) {
        // The spinner stops before the manager does; isClearCache is true only from onPause and
        // after a failed scan.
        stopAnimation();
        mBleManager.stopScanDevice(isClearCache);
    }

    private void setBtnStatus(int type) {
        // Does nothing until showResult has reported a device, or after bleDisconnect. Idle
        // disables the button; connected and disconnected both enable it in pink, with connect or
        // cancel-pair text.
        if (mDevice != null) {
            if (CONNECT_TYPE_2_IDLE == type) {
                btnSetting.setText(R.string.dev_con_connect);
                btnSetting.setEnabled(false);
                btnSetting.setBackgroundColor(
                        ContextCompat.getColor(getActivity(), R.color.black_9));
                mBtnClickType = CONNECT_TYPE_2_IDLE;
            } else if (type == CONNECT_TYPE_2_CONNECTED) {
                btnSetting.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_pink));
                btnSetting.setEnabled(true);
                btnSetting.setText(R.string.dev_con_connect);
                mBtnClickType = CONNECT_TYPE_2_CONNECTED;
            } else if (CONNECT_TYPE_2_DISCONNECTED == type) {
                btnSetting.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_pink));
                btnSetting.setEnabled(true);
                btnSetting.setText(R.string.cancel_pair);
                mBtnClickType = CONNECT_TYPE_2_DISCONNECTED;
            }
        }
    }

    @Override
    protected void onShowFragment(boolean isShow) {
        super.onShowFragment(isShow);
        if (!isShow) {
            stopScanDevice(false);
            ivRefresh.clearAnimation();
        }
    }

    @Override
    @OnClick({R.id.lay_base_left, R.id.lay_base_right, R.id.btn_setting})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_setting:
                // The button text decides before mBtnClickType: with the setting text a click
                // opens system Bluetooth settings whatever the mode is.
                if (btnSetting.getText().toString().equals(getString(R.string.dev_con_setting))) {
                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    getActivity().startActivity(intent);
                } else {
                    if (mBtnClickType == CONNECT_TYPE_2_CONNECTED) {
                        connect2Devices();
                    } else if (mBtnClickType == CONNECT_TYPE_2_DISCONNECTED) {
                        disConnectBle();
                    }
                }
                break;
            case R.id.lay_base_left:
                mActivity.openMenu();
                break;
            case R.id.lay_base_right:
                // The refresh icon clears the selection, idles the button and scans with refresh
                // set.
                resetStatus(true);
                break;
        }
    }

    private void disConnectBle() {
        // With nothing selected nothing happens; otherwise the selection leaves the auto-connect
        // lists at once and the actual disconnect runs later through mHandler.
        if (mBleDeviceAdapter.getExistSelectedDataInLists().size() > 0) {
            mBleManager.removeDirectLists2AutoConnect(
                    mBleDeviceAdapter.getExistSelectedDataInLists());
            mHandler.obtainMessage(HANDLER_DISCONNECTED).sendToTarget();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case HANDLER_DISCONNECTED:
                    // Disconnects the devices still selected, then resetStatus clears the
                    // selection and starts a new scan.
                    mBleManager.disconnectDirectLists(
                            mBleDeviceAdapter.getExistSelectedDataInLists());
                    resetStatus(false);
                    break;
                case START_SCAN:
                    startScanDevice(false);
                    break;
                case STOP_SCAN:
                    stopScanDevice(false);
                    break;
                case HANDLER_MSG_OPEN_DIALOG:
                    // Indeterminate progress dialog; code 60001 dismisses it, sent by
                    // onBleConnectStatus or 5000 ms after showDialog or sendDisDialog.
                    mProgressDialog = ProgressDialog.show(getActivity(), "",
                            getResources().getString(R.string.pro_connect_ble), true);
                    break;
                case 60001:
                    dismissDialog();
                    break;
            }
        }

    };

    private synchronized void connect2Devices() {
        // The selection is read first; the worker iterates that list after the adapter's selection
        // is cleared below.
        final ArrayList<DeviceEntity> selectedInfoLists = mBleDeviceAdapter
                .getExistSelectedDataInLists();
        if (selectedInfoLists.size() != 0) {
            mBleManager.disUnconnectedDevices();
            // Dialog, scan stop and idle button all happen before the worker starts; with
            // mBtnClickType idle, a second button press does nothing.
            mHandler.sendEmptyMessage(HANDLER_MSG_OPEN_DIALOG);
            stopScanDevice(false);
            mBleDeviceAdapter.setSelectedItem2Connecting();
            setBtnStatus(CONNECT_TYPE_2_IDLE);
            mBleDeviceAdapter.clearSelectedStatus();
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Connect one device at a time; each attempt waits until the connect status callback notifies LOCK
                    synchronized (LOCK) {
                        // Devices already connected are skipped without any wait; if every device
                        // is connected the worker goes straight to clearing the flags.
                        for (int index = 0; index < selectedInfoLists.size(); index++) {
                            DeviceEntity itemInfo = selectedInfoLists.get(index);
                            if (itemInfo.getStatus() == BluetoothProfile.STATE_CONNECTED)
                                continue;
                            mCurConnectMac = itemInfo.getMacAddress();

                            // Flags are set before the request, and LOCK stays held until wait
                            // releases it, so a notifying status callback blocks until the worker
                            // is actually waiting.
                            isConnecting = true;
                            isFlagConnectOnce = true;
                            mBleManager.connect2DeviceNotAutoConnect(mCurConnectMac);
                            try {
                                // No timeout: the worker stays here until a matching connected or
                                // status 4 callback or onDestroy notifies LOCK. An interrupt is
                                // only logged and the loop moves on.
                                LOCK.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // After destruction the worker stops at once and leaves the flags set.
                            if (mIsDestroy)
                                return;
                        }

                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                isConnecting = false;
                                isFlagConnectOnce = false;
                            }
                        });
                    }
                }
            }, "DiscoverBleDeviceAdapter#DiscoverBleDeviceAdapter");
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        }
    }

    private void resetStatus(boolean isRefresh) {
        // Shared by the refresh button and the deferred disconnect: clear selection, idle the
        // button, then scan again.
        mBleDeviceAdapter.clearSelectedStatus();
        setBtnStatus(CONNECT_TYPE_2_IDLE);
        startScanDevice(isRefresh);
    }

    @Override
    protected void onDirectScanResultLists(int status, ArrayList<DeviceEntity> lists) {
        // While the worker connects, results are dropped so the list stays as it was.
        if (!isConnecting) {
            if (lists != null) {
                // An empty result also clears the selection before the data is replaced, and the
                // button idles when no selected item survives.
                if (lists.size() == 0) {
                    mBleDeviceAdapter.clearSelectedStatus();
                }
                mBleDeviceAdapter.setOriginalData(lists);
                if (mBleDeviceAdapter.getExistSelectedDataInLists().size() == 0) {
                    setBtnStatus(CONNECT_TYPE_2_IDLE);
                }
            } else {
                // A null list means the scan failed: the list is emptied, a toast is shown and
                // scanning stops with the cache cleared.
                mBleDeviceAdapter.delAll();
                Toast.makeText(getActivity(), R.string.toast_sys_scanble_failed,
                        Toast.LENGTH_LONG).show();
                mBleDeviceAdapter.clearSelectedStatus();
                setBtnStatus(CONNECT_TYPE_2_IDLE);
                stopScanDevice(true);
            }
        }
    }

    @Override
    protected void onBleConnectStatus(DeviceEntity connectStatus) {
        Log.e("cxj", "connectStatus" + connectStatus.getStatus());
        // Every callback updates the adapter row and the manager; the rest applies only to the
        // address the worker waits on, once per request.
        mBleDeviceAdapter.setItem2ConnectState(connectStatus);
        mBleManager.updateConnectDeviceStatus(connectStatus);
        if (connectStatus.getStatus() == BluetoothProfile.STATE_CONNECTED
                && isFlagConnectOnce && mCurConnectMac.equals(connectStatus.getMacAddress())) {
            mHandler.sendEmptyMessage(60001);
            isFlagConnectOnce = false;
            ArrayList<DeviceEntity> macAddressJsonData = SharePreferecnceUtil.getMacAddressJsonData(getContext());
            // The address is stored only while fewer than 9 entries are saved: with 8 it becomes
            // entry nine, with 9 it is skipped. whichShoe is always 0 here.
            if (macAddressJsonData.size() < 9) {
                int whichShoe = 0;
                DeviceEntity itemDeviceEntity = mBleDeviceAdapter.getDeviceEntity(connectStatus.getMacAddress());
                itemDeviceEntity.setWhichShoe(whichShoe);
                mBleDeviceAdapter.updateWhichShoe(itemDeviceEntity);
                mBleManager.addMacAddrJsonData(itemDeviceEntity);
            }
            synchronized (LOCK) {
                LOCK.notify();
            }
        } else if (connectStatus.getStatus() == 4
                && isFlagConnectOnce && mCurConnectMac.equals(connectStatus.getMacAddress())) {
            isFlagConnectOnce = false;
            mHandler.sendEmptyMessage(60001);
            ToastUI.showShort(R.string.connect_device_error);
            startScanDevice(false);
            synchronized (LOCK) {
                LOCK.notify();
            }
        }
    }

    public void openBleSuccess() {
        dismissDialog();
        initDate();
    }

    public void sendDisDialog() {
        // Dismisses the progress dialog 5000 ms later through code 60001.
        mHandler.sendEmptyMessageDelayed(60001, 5000);
    }

    @Override
    protected void openBle() {
        super.openBle();
        OpenBleDialog();
    }

    private void OpenBleDialog() {
        // Only one BleDialog exists until closeBle clears the field; later calls keep the current
        // one.
        if (bleDialog == null) {
            bleDialog = new BleDialog(getActivity(), "", mDeleDialogCallback);
        }
    }

    public static boolean isBackground(Context context) {

        // Returns true when this app's process, found by package name, is not at foreground
        // importance, and false when it is or when no process with that name is listed.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                Log.i(context.getPackageName(), "此appimportace =" + appProcess.importance
                        + ",context.getClass().getName()=" + context.getClass().getName());
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i(context.getPackageName(), "处于后台" + appProcess.processName);
                    return true;
                } else {
                    Log.i(context.getPackageName(), "处于前台" + appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    protected void closeBle() {
        super.closeBle();
        // Clearing intent lets startOpenDialog launch again; the BleDialog is dismissed and
        // dropped so OpenBleDialog can build a new one.
        intent = null;
        if (bleDialog != null) {
            bleDialog.dialog.dismiss();
            bleDialog = null;
        }
    }

    public void showDialog(int resId) {
        mProgressDialog = ProgressDialog.show(getActivity(), "",
                getResources().getString(resId), true);
        // The dialog is dismissed after 5000 ms even if nothing else dismisses it first.
        mHandler.sendEmptyMessageDelayed(60001, 5000);
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * 判断定位功能是否开启
     */
    public static final boolean isLocationEnable(Context context) {
        // Either provider being on is enough: GPS off with network on returns true; both off
        // returns false.
        boolean locationEnable = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (network || gps) {
            locationEnable = true;
        }
        return locationEnable;
    }

    /**
     * 设置定位服务启动
     */
    private void setLocationService() {
        // The user comes back through onActivityResult with REQUEST_CODE_LOCATION_SETTINGS.
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS);
    }

    /**
     * 提示用户去打开定位服务
     */
    private void showOpenGPSTipDialog() {
        // Not cancelable, so the user must choose: quit only closes the dialog, open goes to
        // location settings.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.help);
        dialog.setMessage(R.string.string_location_help_text);
        dialog.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setLocationService();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    AdapterView.OnItemClickListener mDeviceItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks after destruction are ignored; otherwise the adapter marks the item and the
            // button mode follows the adapter's selected type, for example 0 giving an enabled
            // connect button.
            if (!mIsDestroy) {
                DeviceEntity item = mBleDeviceAdapter.getItem(position);
                mBleDeviceAdapter.selectItem2Connecting(item);
                setBtnStatus(mBleDeviceAdapter.getSelectedType());
            }
        }
    };

    BleDialog.DeleDialogCallback mDeleDialogCallback = new BleDialog.DeleDialogCallback() {
        @Override
        public void onDeleDialogSelect(int type) {
            // Type 0 asks the system to turn Bluetooth on again; type 1 finishes the activity
            // through the application.
            if (type == 0) {//再次打开
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(enableBtIntent);
            } else if (type == 1) {//取消退出
                CSmartApplication.getInstance().finishActivity();
            }
        }
    };
}
