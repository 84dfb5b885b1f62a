/*
 * Abstract base for the home screen fragments. It ties each one to the MainActivity host, the
 * application's DeviceController and the BleManager singleton, which it observes. onCreateView
 * inflates the subclass layout, binds views and then calls initAllMembersData and
 * onShowFragment(true). onStart reads which Bluetooth profile is connected and registers a
 * broadcast receiver. Both paths report a connected speaker through showResult and a disconnection
 * through bleDisconnect, which keep mDevice and the application's device entry in step. BleManager
 * updates are routed to overridable hooks, and onDestroy undoes the observer and receiver setup.
 */
package com.quavidex.btxinsmart.fragment;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quavidex.blelib.ble.bleapi.BleUtils;
import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.activity.BaseActivity;
import com.quavidex.btxinsmart.activity.MainActivity;
import com.quavidex.btxinsmart.ble.BleManager;
import com.quavidex.btxinsmart.btaudio.bean.DeviceEntity;
import com.quavidex.btxinsmart.btaudio.bean.ObserverEntity;
import com.quavidex.btxinsmart.controller.DeviceController;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements each callback type that DeviceController accepts, so a subclass can pass this to
 * mController and override only the callbacks it needs.
 */
public abstract class BaseHomeFragment extends Fragment implements View.OnClickListener, Observer, GetBoxMode,GetChannle,GetDeviceVersion,GetEqMode,GetVolume,
        OnPlayStatusListener,PariedBox,RadioCurrenceSearchFrequence,RadioCurrencePlayFrequence,RadioCurrentFrequencyListener,SetConnectDeputyBox {
    private static final String TAG = "BaseHomeFragment";
    protected View mViewRoot;

    protected BleManager mBleManager;

    /**
     * Static, so every fragment sees the last CONNECT_STATUS entity. The onDestroy of any instance
     * clears it for all of them.
     */
    protected static DeviceEntity mConnectStatus;
    protected MainActivity mActivity;
    private BaseActivity mBaseActivity;

    protected DeviceController mController;

    /**
     * Set only in onDestroy, so a subclass can tell whether a late callback has arrived after
     * teardown.
     */
    protected boolean mIsDestroy;

    public abstract int getContentViewId();

    protected abstract void initAllMembersData(Bundle savedInstanceState);
    /**
     * The last device passed to showResult, cleared by bleDisconnect.
     */
    private Object mDevice;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Throws ClassCastException if the host activity is not MainActivity.
        mActivity = (MainActivity) getActivity();
        // Must be set before onStart, because requestProfileConnectionState reads the adapter
        // without a null check.
        mBluetoothAdapter = BleUtils.getBleAdapter(getActivity());
        getTopTitleBar();
        mController = CSmartApplication.getInstance().getController();
        mBleManager = BleManager.getInstance();
        mBleManager.addObserver(this);
        mViewRoot = inflater.inflate(getContentViewId(), container, false);
        ButterKnife.bind(this, mViewRoot);
        // Runs after ButterKnife.bind, so subclasses can use their bound views here.
        initAllMembersData(savedInstanceState);
        onShowFragment(true);
        return mViewRoot;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start and re-reads the current profile state; the null check in
        // listenBlueState keeps the receiver registered only once.
        listenBlueState();
    }

    private BluetoothAdapter mBluetoothAdapter;
    private FoundDeviceReceiver mFondDevieReceiver;

    // 蓝牙广播接收器
    private class FoundDeviceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action) || BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // The defaults -1 and MIN_VALUE can never equal STATE_CONNECTED, so a missing
                // extra is not read as a connection.
                int profileState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                int adapterConnectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, Integer.MIN_VALUE);
                if ((BluetoothProfile.STATE_CONNECTED == profileState) || (BluetoothAdapter.STATE_CONNECTED == adapterConnectionState)) {
                    BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    showResult(btDevice);
                } else if (BluetoothProfile.STATE_CONNECTING == profileState) {
                    // still connecting, nothing to do yet
                } else if (BluetoothProfile.STATE_DISCONNECTED == profileState) {
                    bleDisconnect();
                }
            }
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // If the extra is missing, ERROR falls through to default and nothing happens.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    case BluetoothAdapter.STATE_OFF:
                        openBle();
                        break;

                    case BluetoothAdapter.STATE_ON:
                        closeBle();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private synchronized void listenBlueState() {
        requestProfileConnectionState();
        // The receiver stays registered until onDestroy, which unregisters it and resets this
        // field.
        if (null == mFondDevieReceiver) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            mFondDevieReceiver = new FoundDeviceReceiver();
            getActivity().registerReceiver(mFondDevieReceiver, filter);
        }

    }

    private void requestProfileConnectionState() {
        int stateA2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        int stateGatt = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.GATT);
        int stateSap = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.SAP);
        // -1 means no profile is connected. The order of checks sets the priority A2DP, then GATT,
        // then SAP; for example, with A2DP disconnected and GATT connected, a GATT proxy is
        // requested.
        int profile = -1;
        if (stateA2dp == BluetoothProfile.STATE_CONNECTED) {
            profile = BluetoothProfile.A2DP;
        } else if (stateGatt == BluetoothProfile.STATE_CONNECTED) {
            profile = BluetoothProfile.GATT;
        } else if (stateSap == BluetoothProfile.STATE_CONNECTED) {
            profile = BluetoothProfile.SAP;
        }
        if (profile != -1) {
            // The proxy arrives asynchronously in ProxyListener.onServiceConnected.
            mBluetoothAdapter.getProfileProxy(getActivity(), new ProxyListener(), profile);

        }
    }

    private class ProxyListener implements BluetoothProfile.ServiceListener {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (null != proxy) {
                List<BluetoothDevice> mDevices = proxy.getConnectedDevices();
                // The loop stops at the first device for which showResult returns true. The base
                // version returns false, so every device is visited and mDevice ends as the last
                // one.
                if (mDevices.size() > 0) {
                    for (int i = 0; i < mDevices.size(); i++) {
                        if (showResult(mDevices.get(i))) {
                            break;
                        }
                    }
                } else {
                    bleDisconnect();
                }
                // Closed right after one read, so each query is a single snapshot rather than a
                // lasting connection.
                mBluetoothAdapter.closeProfileProxy(profile, proxy);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
        }

    }

    // 蓝牙广播接收器回调
    protected void closeBle() {

    }

    protected void openBle() {

    }

    /**
     * Passes a null address to removeDevice when no device was recorded.
     */
    protected void bleDisconnect() {
        // Overrides must call super for mDevice and the application's speaker to follow connect
        // and disconnect.
        CSmartApplication.getInstance().removeDevice(mDevice == null ? null : ((BluetoothDevice) mDevice).getAddress());
        mDevice = null;
    }

    /**
     * Returning true stops the device loop in ProxyListener; the base version never does.
     */
    protected boolean showResult(BluetoothDevice device) {
        mDevice = device;
        // The speaker connected for audio is the one the application counts as its device.
        if (device != null) {
            CSmartApplication.getInstance().addDevice(device.getAddress());
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void getTopTitleBar(){
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Turns the hidden flag into a visible flag. Together with onCreateView and
        // setUserVisibleHint, this means onShowFragment can run several times for one fragment.
        onShowFragment(!hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onShowFragment(isVisibleToUser);
    }

    protected void onBleConnectStatus(DeviceEntity mConnectStatus) {

    }

    // 显示设为当前设备的fragment需重写此方法
    protected TextView getTextView2ShowConnectStatus() {
        return null;
    }

    // 设备标题栏状态
    protected void setConnectStatus(TextView tvCurrentDevice, DeviceEntity mConnectStatus) {

    }

    protected void onDirectScanResultLists(int status, ArrayList<DeviceEntity> records) {

    }


    @Override
    public void update(Observable observable, Object data) {
        ObserverEntity observerEntity = (ObserverEntity) data;
        // Maps the entity's type to a Message constant. Only CONNECT_STATUS and SCAN_RESULT are
        // handled; other messages are ignored.
        BleManager.Message msgType = BleManager.Message.valueOf(observerEntity.type);
        if (msgType == BleManager.Message.CONNECT_STATUS) {
            mConnectStatus = (DeviceEntity) observerEntity.obj;
            // The base getTextView2ShowConnectStatus returns null, so setConnectStatus must accept
            // a null view.
            setConnectStatus(getTextView2ShowConnectStatus(), mConnectStatus);
            onBleConnectStatus(mConnectStatus);
        } else if (msgType == BleManager.Message.SCAN_RESULT) {
            // For SCAN_RESULT, obj is assumed to hold a list of DeviceEntity.
            onDirectScanResultLists(observerEntity.status, (ArrayList<DeviceEntity>) observerEntity.obj);
        }

    }

    // fragment切换生命周期方法
    protected void onShowFragment(boolean isVisibleToUser) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        // Removes the observer first, so no BleManager update reaches this fragment during the
        // rest of teardown.
        mBleManager.deleteObserver(this);
        mConnectStatus = null;
        // Clears the handler on the shared BleManager singleton, which affects every user of it,
        // not only this fragment.
        BleManager.getInstance().setHandler(null);
        mIsDestroy = true;
        if (mFondDevieReceiver != null) {
            // getActivity() is still non-null in onDestroy, since the fragment is detached only
            // afterwards.
            getActivity().unregisterReceiver(mFondDevieReceiver);
            mFondDevieReceiver = null;
        }
    }

    /**
     * All the device callbacks below are empty in the base class; subclasses override the readings
     * they display.
     */
    @Override
    public void onGetEqMode(int eqNum) {

    }

    @Override
    public void onGetVolume(int volumeNum) {

    }

    @Override
    public void onPariedBox(boolean pariedStatus, boolean isCheckBack) {

    }

    @Override
    public void onGetBoxMode(int boxNum) {

    }

    @Override
    public void onGetChannle(int channleNum) {

    }

    @Override
    public void onGetDeviceVersion(String versionStr) {

    }

    @Override
    public void onSetConnectDeputyBox(int connectStatus) {

    }

    @Override
    public void onPlayStatus(int playStatus) {

    }

    @Override
    public void onGetRadioCurrencePlayFrequence(int integer, int decimal) {

    }

    @Override
    public void onGetRadioCurrenceSearchFrequence(int integer, int decimal) {

    }

    @Override
    public void onRadioCurrentFrequency(int frequencyInterger, int frequencyDecimal) {

    }

}
