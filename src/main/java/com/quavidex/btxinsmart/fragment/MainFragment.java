/*
 * Sets up the home screen: the title bar shows the speaker's state and its left button opens the
 * menu, and the two tab fragments live in one container, where they are shown and hidden by the
 * TabLayout selection. initAllMembersData first reuses child fragments already in the child
 * manager under their tags, or adds new ones, then picks the tab to show. A receiver registered in
 * initTitleBar and removed in onDestroy redraws the state line on each ACTION_UPDATE_DEVICE
 * broadcast.
 */
package com.quavidex.btxinsmart.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavidex.btxinsmart.CSmartApplication;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.btaudio.bean.DeviceEntity;
import com.quavidex.btxinsmart.utils.Constants;

/**
 * The home screen ("Xin smart"): a title bar with the menu button and the speaker's connection
 * state, and two tabs, Cloud (CloudFragment) and Local (LocalFragment), kept as child fragments
 * that are shown and hidden.
 */
public class MainFragment extends BaseHomeFragment {

    private static final String TAG_CLOUD = "main_cloud";
    private static final String TAG_LOCAL = "main_local";
    private static final int TAB_CLOUD = 0;
    private static final int TAB_LOCAL = 1;

    private TextView tvConnectStatus;
    private CloudFragment mCloudFragment;
    private LocalFragment mLocalFragment;
    /** Shows the "has device" flag again each time the application changes it. */
    private final BroadcastReceiver mDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws with the base class's mConnectStatus; when that is null, the text falls back
            // to the application's "has device" flag.
            setConnectStatus(tvConnectStatus, mConnectStatus);
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {
        initTitleBar();
        FragmentManager fm = getChildFragmentManager();
        // After the fragment is recreated, the child manager still holds the tabs under these
        // tags, so they are reused; adding new ones would stack duplicate tabs in
        // lay_main_content.
        mCloudFragment = (CloudFragment) fm.findFragmentByTag(TAG_CLOUD);
        mLocalFragment = (LocalFragment) fm.findFragmentByTag(TAG_LOCAL);
        FragmentTransaction ft = fm.beginTransaction();
        if (mCloudFragment == null) {
            mCloudFragment = new CloudFragment();
            ft.add(R.id.lay_main_content, mCloudFragment, TAG_CLOUD);
        }
        if (mLocalFragment == null) {
            mLocalFragment = new LocalFragment();
            ft.add(R.id.lay_main_content, mLocalFragment, TAG_LOCAL);
        }
        // The commit goes through even if the state was already saved, but it is queued rather
        // than run now, so the new fragments are not yet added when the lines below run.
        ft.commitAllowingStateLoss();

        TabLayout tabLayout = (TabLayout) mViewRoot.findViewById(R.id.tab_main);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.main_tab_cloud));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.main_tab_local));
        // On a fresh start the queued adds have not run, so isAdded() is false and Cloud is
        // picked. After a recreation that left Local shown and Cloud hidden, Local is picked.
        int tab = mLocalFragment.isAdded() && !mLocalFragment.isHidden() && mCloudFragment.isHidden()
                ? TAB_LOCAL : TAB_CLOUD;
        showTab(tab);
        // The tab is selected before the listener is attached, so this selection does not call
        // showTab a second time.
        tabLayout.getTabAt(tab).select();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void showTab(int position) {
        // Any position other than TAB_LOCAL counts as Cloud: position 0 shows Cloud and hides
        // Local.
        Fragment show = position == TAB_LOCAL ? mLocalFragment : mCloudFragment;
        Fragment hide = position == TAB_LOCAL ? mCloudFragment : mLocalFragment;
        getChildFragmentManager().beginTransaction().show(show).hide(hide).commitAllowingStateLoss();
    }

    /** The title bar: the app name, the speaker's connection state and the menu button. */
    private void initTitleBar() {
        ((TextView) mViewRoot.findViewById(R.id.tv_base_title)).setText(R.string.app_name);
        tvConnectStatus = (TextView) mViewRoot.findViewById(R.id.tv_connect_status);
        mViewRoot.findViewById(R.id.lay_base_left).setOnClickListener(this);
        // With no device report yet, the text follows the application's "has device" flag.
        setConnectStatus(tvConnectStatus, null);
        getActivity().registerReceiver(mDeviceReceiver, new IntentFilter(Constants.ACTION_UPDATE_DEVICE));
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mDeviceReceiver);
        super.onDestroy();
    }

    @Override
    protected TextView getTextView2ShowConnectStatus() {
        return tvConnectStatus;
    }

    /**
     * Shows the speaker's state: connected (with its name), connecting, or none. Without a
     * device report it follows the application's "has device" flag.
     */
    @Override
    protected void setConnectStatus(TextView tvCurrentDevice, DeviceEntity device) {
        if (tvCurrentDevice == null) {
            return;
        }
        if (device == null) {
            tvCurrentDevice.setText(CSmartApplication.getInstance().getHasDevice()
                    ? R.string.ble_connected : R.string.ble_none);
        } else if (device.isConnected()) {
            // A device without a name is shown by its MAC address.
            String name = TextUtils.isEmpty(device.getDeviceName()) ? device.getMacAddress() : device.getDeviceName();
            tvCurrentDevice.setText(getString(R.string.main_device_connected, name));
        } else if (device.isConnecting()) {
            tvCurrentDevice.setText(R.string.pro_connect_ble);
        } else {
            tvCurrentDevice.setText(R.string.ble_none);
        }
    }

    /**
     * Loads the Ali channel grid of the Cloud tab. CloudFragment asks for it once its view is
     * made.
     */
    public void getAliMusic() {
        // The field is null until initAllMembersData has run; a call before that does nothing.
        if (mCloudFragment != null) {
            mCloudFragment.getMusicList();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.lay_base_left:
                // The menu belongs to the hosting activity; this fragment only forwards the tap.
                mActivity.openMenu();
                break;
            default:
                break;
        }
    }
}
