/*
 * Butter Knife binder for DeviceHolder: bind finds the device name text and the selection image by
 * id in the source view and assigns them into the holder's fields, failing with the field's name
 * if either is missing; unbind nulls both so the holder stops referencing the views.
 */
package com.quavidex.btxinsmart.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quavidex.btxinsmart.R;

public class DiscoverBleDeviceAdapter$DeviceHolder$$ViewBinder<T extends DiscoverBleDeviceAdapter.DeviceHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_device_name, "field 'mTvDeviceName'");
    target.mTvDeviceName = finder.castView(view, R.id.tv_device_name, "field 'mTvDeviceName'");
    view = finder.findRequiredView(source, R.id.img_device_select, "field 'imgChosed'");
    target.imgChosed = finder.castView(view, R.id.img_device_select, "field 'imgChosed'");
  }

  @Override public void unbind(T target) {
    target.mTvDeviceName = null;
    target.imgChosed = null;
  }
}
