/*
 * Shows a TWS pairing screen for a Bluetooth speaker. On setup it sends paired-box and channel
 * queries over BLE and waits behind a progress dialog that a handler message closes after 5 s.
 * Replies arrive through onPariedBox, onGetChannle and onSetConnectDeputyBox. These callbacks swap
 * the none and follow layouts, set the channel icon and cancel pending timeouts. Tapping the icon
 * cycles stereo, left and right and sends the choice. Tapping add-follow requests a connection; a
 * failure screen can come back with a retry that reconnects. mHandler, mProgressDialog and id are
 * shared by all of these paths.
 */
package com.quavidex.btxinsmart.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.activity.TwsFailDialogActivity;
import com.quavidex.btxinsmart.ble.BleConstant;
import com.quavidex.btxinsmart.btaudio.bean.DeviceEntity;
import com.quavidex.btxinsmart.utils.DebugLog;

public class TWSFragment extends BaseHomeFragment {
    @Bind(R.id.tv_base_title)
    TextView tvTitle;
    @Bind(R.id.speaker)
    TextView mSpeaker;
    @Bind(R.id.tv_device_name)
    TextView tvDeviceName;
    @Bind(R.id.tv_follow_name)
    TextView tvFollowName;
    @Bind(R.id.img_loading)
    ImageView imgLoading;
    @Bind(R.id.img_channel)
    ImageView imgChannel;
    @Bind(R.id.lay_none)
    LinearLayout layNone;
    @Bind(R.id.lay_follow)
    LinearLayout layFollow;
    @Bind(R.id.lay_name)
    LinearLayout layName;
    /**
     * Channel codes of the speaker's replies, indexed by id; imgChan holds the matching icon at
     * the same index.
     */
    private byte chan[];
    private int imgChan[];
    /**
     * Reply code of the channel shown, kept in step with id by onClick and UpdateChannel.
     */
    private byte channel;
    /**
     * Index into chan and imgChan of the channel shown; onClick advances it, a reply sets it.
     */
    private int id;
    /**
     * The single wait dialog. showDialog and startAnimation replace it; dismissDialog closes and
     * nulls it, so a second dismiss does nothing.
     */
    private ProgressDialog mProgressDialog;
    private DeviceEntity mDevice;
    /**
     * Delayed message that, unless removed first, treats a connect request as failed.
     */
    private static final int MSG_PARIED_BOX = 0x65;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            switch (msg.what) {
                case MSG_PARIED_BOX:
                    dismissDialog();
                    startActivityForResult(new Intent(getActivity(), TwsFailDialogActivity.class), 0x2713);
                    break;
                case 0xea61:
                    dismissDialog();
                    break;
            }
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.fragment_tws;
    }

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {
        // Order matters: index 0 stereo, 1 left, 2 right. This matches the indices UpdateChannel
        // receives and the wrap in onClick.
        chan = new byte[]{BleConstant.RES_DATA_GET_CHANNLE_STEREO, BleConstant.RES_DATA_GET_CHANNLE_LEFT, BleConstant.RES_DATA_GET_CHANNLE_RIGHT};
        imgChan = new int[]{R.drawable.ic_channel_both, R.drawable.ic_channe_left, R.drawable.ic_channel_right};
        initTitle();
        // Runs after initTitle, once the bound views exist, because initDate touches layName.
        initDate();
    }

    @Override
    protected boolean showResult(BluetoothDevice device) {
        // The name row is updated before the base class handles the device; a null device hides
        // the row.
        nameShow(device);
        return super.showResult(device);
    }

    /**
     * Hides the name row and opens the wait dialog with its 5 s auto-close. It then sends the
     * paired-box query and the channel query, registering this fragment for each reply.
     */
    private void initDate() {
        nameGone();
        showDialog();
        mBleManager.isPairedBox();
        mController.getPariedBox(this, true);
        mBleManager.getChannel();
        mController.onGetChannle(this);
    }

    private void nameShow(BluetoothDevice device) {
        if (device != null) {
            layName.setVisibility(View.VISIBLE);
            tvDeviceName.setText(device.getName());
            // The same device name fills both labels.
            tvFollowName.setText(device.getName());
        } else {
            nameGone();
        }
    }

    @Override
    protected void closeBle() {
        super.closeBle();
        nameGone();
    }

    @Override
    protected void bleDisconnect() {
        nameGone();
        super.bleDisconnect();
    }

    private void nameGone() {
        layName.setVisibility(View.GONE);
    }

    private void initTitle() {
        tvTitle.setText(getString(R.string.slide_titile_tws));
    }

    @Override
    @OnClick({R.id.lay_base_left, R.id.img_channel, R.id.tv_add_follow})
    public void onClick(View v) {
        // The base class handles the click first, then the id switch runs.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.lay_base_left:
                mActivity.openMenu();
                break;
            case R.id.img_channel:
                // Wraps 0→1→2→0; e.g. id 2 becomes 3 % 3 = 0, showing the both-channel icon with
                // code 7. The speaker is set with stereo 3, left 1, right 2.
                id = ++id % (chan.length);
                mBleManager.setChannel(id == 0 ? BleConstant.DATA_SET_CHANNLE_STEREO : (byte) id);
                imgChannel.setImageResource(imgChan[id]);
                // The icon and channel change at once, without waiting for a reply from the
                // speaker.
                channel = chan[id];
                break;
            case R.id.tv_add_follow:
                toConcenect();
                break;
        }
    }

    /**
     * Sends the connect request, registers for its result and starts the 5 s failure timeout.
     * Reached from the add-follow tap and from a retry result.
     */
    private void toConcenect() {
        mBleManager.setConnectDeputyBox();
        mController.onSetConnectDeputyBox(this);
        startAnimation(imgLoading);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a retry from the failure screen opened with 0x2713 reconnects; any other result
        // does nothing here.
        if (requestCode == 0x2713 && resultCode == TwsFailDialogActivity.RESULT_RETRY) {
            toConcenect();
        }
    }

    /**
     * Shows the wait dialog and schedules the connect-failure message.
     */
    private void startAnimation(ImageView imageView) {
        mProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pleasewait), true);
        // onSetConnectDeputyBox removes this message when the speaker answers within 5000 ms.
        mHandler.sendEmptyMessageDelayed(MSG_PARIED_BOX, 5000);
    }

    private void showDialog() {
        mProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.pleasewait), true);
        // Closes the dialog after 5000 ms if no paired-box reply comes; onPariedBox sends the same
        // what at once.
        mHandler.sendEmptyMessageDelayed(0xea61, 5000);
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onGetChannle(int channel) {
        // Any reply closes the dialog. A code matching none of the cases leaves id, channel and
        // the icon unchanged.
        dismissDialog();
        Log.e("dev", "channel=" + channel);

        // Maps reply codes to indices of chan and imgChan: left 1, right 2, stereo 0.
        switch (channel) {
            case BleConstant.RES_DATA_GET_CHANNLE_LEFT:
                UpdateChannel(1);
                break;
            case BleConstant.RES_DATA_GET_CHANNLE_RIGHT:
                UpdateChannel(2);
                break;
            case BleConstant.RES_DATA_GET_CHANNLE_STEREO:
                UpdateChannel(0);
                break;
        }
        super.onGetChannle(channel);
    }

    @Override
    public void onPariedBox(boolean isPaired, boolean isFirstInteraction) {
        Log.e("dev", "channel=" + isPaired + "firstCheck");
        // Closes the wait dialog through the handler instead of directly.
        mHandler.sendEmptyMessage(0xea61);
        // Not paired shows the follow layout. Paired on first interaction shows the none layout.
        // Paired otherwise leaves both layouts as they are.
        if (!isPaired) {
            layNone.setVisibility(View.GONE);
            layFollow.setVisibility(View.VISIBLE);
        } else if (isFirstInteraction) {
            layNone.setVisibility(View.VISIBLE);
            layFollow.setVisibility(View.GONE);
        }

        super.onPariedBox(isPaired, isFirstInteraction);
    }

    @Override
    public void onSetConnectDeputyBox(int result) {
        super.onSetConnectDeputyBox(result);
        // Only FAIL opens the failure screen; success and no-response just log. Every code,
        // including unknown ones, reaches the timeout removal below.
        switch (result) {
            case BleConstant.RES_DATA_SET_CONNECT_DEPUTY_BOX_SUCCESS:
                DebugLog.cxj("RES_DATA_SET_CONNECT_DEPUTY_BOX_SUCCESS");
                break;
            case BleConstant.RES_DATA_SET_CONNECT_DEPUTY_BOX_FAIL:
                DebugLog.cxj("RES_DATA_SET_CONNECT_DEPUTY_BOX_FAIL");
                startActivityForResult(new Intent(getActivity(), TwsFailDialogActivity.class), 0x2713);
                break;
            case BleConstant.RES_DATA_SET_CONNECT_DEPUTY_BOX_NO_RESPONSE:
                DebugLog.cxj("RES_DATA_SET_CONNECT_DEPUTY_BOX_NO_RESPONSE");
                break;
        }
        // The speaker answered: the pending timeout must not report a failure, only the dialog
        // closes.
        mHandler.removeMessages(MSG_PARIED_BOX);
        mHandler.sendEmptyMessage(0xea61);
    }

    private void UpdateChannel(int id) {
        // id must be 0 to 2. chan and imgChan hold three entries, and the only callers pass 0, 1
        // or 2.
        this.id = id;
        channel = chan[id];
        imgChannel.setImageResource(imgChan[id]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending timeout must not open the failure dialog from a fragment no longer attached.
        mHandler.removeCallbacksAndMessages(null);
    }

}
