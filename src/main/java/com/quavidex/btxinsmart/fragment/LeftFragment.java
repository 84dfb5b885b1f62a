package com.quavidex.btxinsmart.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.adapter.DiscoverBleDeviceAdapter;
import com.quavidex.btxinsmart.btaudio.bean.DeviceEntity;
import com.quavidex.btxinsmart.utils.SharePreferecnceUtil;

import java.util.ArrayList;

/**
 * DevicesActivity's left tab: the connected speakers set to the left side. The devices come from
 * the saved connection list; DiscoverBleDeviceAdapter picks the connected ones with a side
 * (getConnectedWhichShoeLists) and shows them, each marked with its side. RightFragment is the
 * same list for the right side.
 */
public class LeftFragment extends Fragment {

    private DiscoverBleDeviceAdapter mAdapter;

    /**
     * DeviceEntity.SHOE_LEFT or DeviceEntity.SHOE_RIGHT.
     */
    protected int getSide() {
        return DeviceEntity.SHOE_LEFT;
    }

    protected int getEmptyText() {
        return R.string.device_side_empty_left;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_side_devices, container, false);
        ListView lvDevices = (ListView) view.findViewById(R.id.lv_side_devices);
        TextView tvEmpty = (TextView) view.findViewById(R.id.tv_side_empty);
        tvEmpty.setText(getEmptyText());
        lvDevices.setEmptyView(tvEmpty);
        mAdapter = new DiscoverBleDeviceAdapter(getActivity());
        lvDevices.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDevices();
    }

    private void loadDevices() {
        mAdapter.setData(SharePreferecnceUtil.getMacAddressJsonData(getActivity()));
        ArrayList<DeviceEntity> sideLists = new ArrayList<>();
        for (DeviceEntity entity : mAdapter.getConnectedWhichShoeLists()) {
            if (entity.getWhichShoe() == getSide()) {
                sideLists.add(entity);
            }
        }
        mAdapter.setData(sideLists);
    }
}
