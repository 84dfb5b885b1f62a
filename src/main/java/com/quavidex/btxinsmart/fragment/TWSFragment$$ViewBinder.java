/*
 * Binds TWSFragment's views from a layout source. Each required view is looked up by id and cast
 * into the matching field. Three views (the channel icon, the left title area and the add-follow
 * text) also get debouncing click listeners that all route to target.onClick, which tells them
 * apart by view id. unbind only clears the field references; nothing from bind is detached.
 */
package com.quavidex.btxinsmart.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btxinsmart.R;

public class TWSFragment$$ViewBinder<T extends com.quavidex.btxinsmart.fragment.TWSFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. findRequiredView fails when an id is absent, and its
    // quoted label names the field or method in that error.
    View view;
    view = finder.findRequiredView(source, R.id.tv_base_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_base_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.speaker, "field 'mSpeaker'");
    target.mSpeaker = finder.castView(view, R.id.speaker, "field 'mSpeaker'");
    view = finder.findRequiredView(source, R.id.tv_device_name, "field 'tvDeviceName'");
    target.tvDeviceName = finder.castView(view, R.id.tv_device_name, "field 'tvDeviceName'");
    view = finder.findRequiredView(source, R.id.tv_follow_name, "field 'tvFollowName'");
    target.tvFollowName = finder.castView(view, R.id.tv_follow_name, "field 'tvFollowName'");
    view = finder.findRequiredView(source, R.id.img_loading, "field 'imgLoading'");
    target.imgLoading = finder.castView(view, R.id.img_loading, "field 'imgLoading'");
    // img_channel is both stored in a field and wired to onClick, so its label names both.
    view = finder.findRequiredView(source, R.id.img_channel, "field 'imgChannel' and method 'onClick'");
    target.imgChannel = finder.castView(view, R.id.img_channel, "field 'imgChannel'");
    // ButterKnife's DebouncingOnClickListener ignores a click that arrives before the reset
    // following the previous handled click, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_none, "field 'layNone'");
    target.layNone = finder.castView(view, R.id.lay_none, "field 'layNone'");
    view = finder.findRequiredView(source, R.id.lay_follow, "field 'layFollow'");
    target.layFollow = finder.castView(view, R.id.lay_follow, "field 'layFollow'");
    view = finder.findRequiredView(source, R.id.lay_name, "field 'layName'");
    target.layName = finder.castView(view, R.id.lay_name, "field 'layName'");
    // lay_base_left and tv_add_follow have no field; only their click listeners are bound.
    view = finder.findRequiredView(source, R.id.lay_base_left, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_add_follow, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // The listeners set in bind stay on the views after these nine fields are nulled.
    target.tvTitle = null;
    target.mSpeaker = null;
    target.tvDeviceName = null;
    target.tvFollowName = null;
    target.imgLoading = null;
    target.imgChannel = null;
    target.layNone = null;
    target.layFollow = null;
    target.layName = null;
  }
}
