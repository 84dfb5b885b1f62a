/*
 * Connects the settings screen's layout views to the fields of a SettingsActivity and sends their
 * clicks to it. bind() finds each view by id, casts it and stores it in the matching target field.
 * It then gives six clickable views listeners that all call the one onViewClicked method. unbind()
 * clears the eleven view fields again, so bind must run before the activity reads any of them.
 */
package com.quavidex.btxinsmart.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btxinsmart.R;

public class SettingsActivity$$ViewBinder<T extends com.quavidex.btxinsmart.activity.SettingsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call throws if the id is missing from the layout, and uses the quoted
   * description to name the field or method in that error. castView then converts the View to the
   * field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_left, "field 'imgLeft'");
    target.imgLeft = finder.castView(view, R.id.img_left, "field 'imgLeft'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
    view = finder.findRequiredView(source, R.id.img_ali_cover, "field 'imgCover'");
    target.imgCover = finder.castView(view, R.id.img_ali_cover, "field 'imgCover'");
    view = finder.findRequiredView(source, R.id.tv_ali_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_ali_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.sv_sync, "field 'svSync'");
    target.svSync = finder.castView(view, R.id.sv_sync, "field 'svSync'");
    view = finder.findRequiredView(source, R.id.lay_sync_tip, "field 'laySyncTip'");
    target.laySyncTip = finder.castView(view, R.id.lay_sync_tip, "field 'laySyncTip'");
    view = finder.findRequiredView(source, R.id.tv_source, "field 'tvSource'");
    target.tvSource = finder.castView(view, R.id.tv_source, "field 'tvSource'");
    view = finder.findRequiredView(source, R.id.tv_version, "field 'tvVersion'");
    target.tvVersion = finder.castView(view, R.id.tv_version, "field 'tvVersion'");
    view = finder.findRequiredView(source, R.id.ble_tip, "field 'bleTip'");
    target.bleTip = finder.castView(view, R.id.ble_tip, "field 'bleTip'");
    view = finder.findRequiredView(source, R.id.tv_status, "field 'tvStatus'");
    target.tvStatus = finder.castView(view, R.id.tv_status, "field 'tvStatus'");
    // Six views share one handler: lay_left, img_sync, lay_update, lay_source, tv_login_out and
    // lay_reset_pwd. DebouncingOnClickListener drops clicks that come in quick succession, and
    // target.onViewClicked tells them apart by view id.
    view = finder.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_sync, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_update, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_source, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_login_out, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_reset_pwd, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Only the eleven field references are set to null. The click listeners set in bind stay
   * attached to their views.
   */
  @Override public void unbind(T target) {
    target.imgLeft = null;
    target.tvTitle = null;
    target.tvRight = null;
    target.imgCover = null;
    target.tvName = null;
    target.svSync = null;
    target.laySyncTip = null;
    target.tvSource = null;
    target.tvVersion = null;
    target.bleTip = null;
    target.tvStatus = null;
  }
}
