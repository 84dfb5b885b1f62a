/*
 * Connects the fragment's annotated view fields to views found by id in the source, and forwards
 * clicks on the two title bar layouts and the setting button to the fragment's onClick. bind needs
 * the fragment's layout to exist; unbind then drops the view references that bind set.
 */
package com.quavidex.btxinsmart.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btxinsmart.R;

public class DeviceConnectFragment$$ViewBinder<T extends DeviceConnectFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent; the quoted text
    // names the field and method for that failure message.
    view = finder.findRequiredView(source, R.id.lay_base_left, "field 'layLeft' and method 'onClick'");
    target.layLeft = finder.castView(view, R.id.lay_base_left, "field 'layLeft'");
    // DebouncingOnClickListener drops clicks that arrive before its posted re-enable runs, so a
    // quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_base_right, "field 'layRight' and method 'onClick'");
    target.layRight = finder.castView(view, R.id.lay_base_right, "field 'layRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_base_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_base_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.lay_device, "field 'layDevice'");
    target.layDevice = finder.castView(view, R.id.lay_device, "field 'layDevice'");
    view = finder.findRequiredView(source, R.id.lay_none, "field 'layNone'");
    target.layNone = finder.castView(view, R.id.lay_none, "field 'layNone'");
    view = finder.findRequiredView(source, R.id.img_base_right, "field 'ivRefresh'");
    target.ivRefresh = finder.castView(view, R.id.img_base_right, "field 'ivRefresh'");
    view = finder.findRequiredView(source, R.id.btn_setting, "field 'btnSetting' and method 'onClick'");
    target.btnSetting = finder.castView(view, R.id.btn_setting, "field 'btnSetting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.listview, "field 'mDeviceListView'");
    target.mDeviceListView = finder.castView(view, R.id.listview, "field 'mDeviceListView'");
  }

  /**
   * Clears the same eight fields bind assigns; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.layLeft = null;
    target.layRight = null;
    target.tvTitle = null;
    target.layDevice = null;
    target.layNone = null;
    target.ivRefresh = null;
    target.btnSetting = null;
    target.mDeviceListView = null;
  }
}
