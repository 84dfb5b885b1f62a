/*
 * Connects a SystemSettingsFragment to its inflated layout. bind looks up six views by resource id
 * and stores them in the fragment's fields. It then attaches a click handler to six further ids,
 * and every handler forwards to the single onViewClicked method. The fragment calls bind through
 * ButterKnife.bind when its view is created and unbind when the view is destroyed, so the fields
 * are only valid between those two calls.
 */
package com.quavidex.btxinsmart.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btxinsmart.R;

public class SystemSettingsFragment$$ViewBinder<T extends com.quavidex.btxinsmart.fragment.SystemSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is missing from the
    // layout, so a layout lacking any of these ids stops binding instead of leaving the field
    // null.
    view = finder.findRequiredView(source, R.id.img_left, "field 'imgLeft'");
    // Each view is cast right after lookup into the field's declared type, so a layout element of
    // the wrong widget class fails here with the same description.
    target.imgLeft = finder.castView(view, R.id.img_left, "field 'imgLeft'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.sv_sync, "field 'svSync'");
    target.svSync = finder.castView(view, R.id.sv_sync, "field 'svSync'");
    view = finder.findRequiredView(source, R.id.lay_sync_tip, "field 'laySyncTip'");
    target.laySyncTip = finder.castView(view, R.id.lay_sync_tip, "field 'laySyncTip'");
    view = finder.findRequiredView(source, R.id.tv_source, "field 'tvSource'");
    target.tvSource = finder.castView(view, R.id.tv_source, "field 'tvSource'");
    view = finder.findRequiredView(source, R.id.tv_version, "field 'tvVersion'");
    target.tvVersion = finder.castView(view, R.id.tv_version, "field 'tvVersion'");
    view = finder.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
    // Every clickable id gets its own debouncing listener, which drops a repeated click that
    // arrives before the previous one is dispatched. All of them call the same onViewClicked,
    // which tells the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_sync, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_update, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_source, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_login_out, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_reset_pwd, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the six view fields are cleared; the click listeners set in bind are not removed.
    target.imgLeft = null;
    target.tvTitle = null;
    target.svSync = null;
    target.laySyncTip = null;
    target.tvSource = null;
    target.tvVersion = null;
  }
}
