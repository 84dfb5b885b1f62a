package com.quavidex.btxinsmart.fragment;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.btaudio.bean.DeviceEntity;

/**
 * DevicesActivity's right tab: the connected speakers set to the right side.
 */
public class RightFragment extends LeftFragment {

    @Override
    protected int getSide() {
        return DeviceEntity.SHOE_RIGHT;
    }

    @Override
    protected int getEmptyText() {
        return R.string.device_side_empty_right;
    }
}
