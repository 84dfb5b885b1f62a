/*
 * Connects MainActivity's annotated fields to the views in its layout and routes their clicks.
 * bind looks up each required view by resource id in the given source, casts it to the field's
 * type and stores it on the target. Eight of those views also get a click listener that forwards
 * to target.onViewClicked, which tells them apart by view id. unbind clears the same eleven fields
 * that bind set, so the activity stops referencing the views.
 */
package com.quavidex.btxinsmart.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.widget.CircleImageView;

public class MainActivity$$ViewBinder<T extends com.quavidex.btxinsmart.activity.MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted description when an id is missing from source, so a
   * layout without any one of these ids stops binding at that view. The description strings exist
   * only for those error messages.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.framelayout_content, "field 'layContent'");
    target.layContent = finder.castView(view, R.id.framelayout_content, "field 'layContent'");
    view = finder.findRequiredView(source, R.id.img_ali_cover, "field 'imgAliCover'");
    target.imgAliCover = finder.castView(view, R.id.img_ali_cover, "field 'imgAliCover'");
    view = finder.findRequiredView(source, R.id.tv_ali_name, "field 'tvAliName'");
    target.tvAliName = finder.castView(view, R.id.tv_ali_name, "field 'tvAliName'");
    // The description names both the field and the method because this view also takes the click
    // listener below. The same view reference serves both steps before it is reassigned.
    view = finder.findRequiredView(source, R.id.tv_xin_smart, "field 'tvXinSmart' and method 'onViewClicked'");
    target.tvXinSmart = finder.castView(view, R.id.tv_xin_smart, "field 'tvXinSmart'");
    // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself, so a rapid
    // double tap on a menu entry reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // p0 is the clicked view; onViewClicked switches on its id, so every entry can share this
        // one forwarding body.
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_tws, "field 'tvTws' and method 'onViewClicked'");
    target.tvTws = finder.castView(view, R.id.tv_tws, "field 'tvTws'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_eq, "field 'tvEq' and method 'onViewClicked'");
    target.tvEq = finder.castView(view, R.id.tv_eq, "field 'tvEq'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_music_set, "field 'tvMusicSet' and method 'onViewClicked'");
    target.tvMusicSet = finder.castView(view, R.id.tv_music_set, "field 'tvMusicSet'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_updata, "field 'tvUpdata' and method 'onViewClicked'");
    target.tvUpdata = finder.castView(view, R.id.tv_updata, "field 'tvUpdata'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_system_set, "field 'tvSystemSet' and method 'onViewClicked'");
    target.tvSystemSet = finder.castView(view, R.id.tv_system_set, "field 'tvSystemSet'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_connect, "field 'tvConnect' and method 'onViewClicked'");
    target.tvConnect = finder.castView(view, R.id.tv_connect, "field 'tvConnect'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_logout, "field 'tvLogout' and method 'onViewClicked'");
    target.tvLogout = finder.castView(view, R.id.tv_logout, "field 'tvLogout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Nulls exactly the fields bind assigned. The click listeners stay attached to the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.layContent = null;
    target.imgAliCover = null;
    target.tvAliName = null;
    target.tvXinSmart = null;
    target.tvTws = null;
    target.tvEq = null;
    target.tvMusicSet = null;
    target.tvUpdata = null;
    target.tvSystemSet = null;
    target.tvConnect = null;
    target.tvLogout = null;
  }
}
