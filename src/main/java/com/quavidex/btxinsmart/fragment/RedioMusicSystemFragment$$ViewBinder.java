/*
 * Connects a RedioMusicSystemFragment to its inflated layout for ButterKnife. bind looks up ten
 * views by resource id, casts each to its field's type and stores it on the fragment. It also
 * gives five of them click listeners that all forward to the fragment's single onClick. unbind
 * nulls the same ten fields, so the fragment holds no view references once unbound. bind must run
 * after the layout is inflated and before any bound field is read.
 */
package com.quavidex.btxinsmart.fragment;

import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btxinsmart.R;

public class RedioMusicSystemFragment$$ViewBinder<T extends RedioMusicSystemFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup goes through findRequiredView, so a layout lacking any of these ids makes binding
   * fail with an error that quotes the field description, instead of leaving a null field behind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.line1, "field 'tvLineMusicProduction'");
    target.tvLineMusicProduction = finder.castView(view, R.id.line1, "field 'tvLineMusicProduction'");
    view = finder.findRequiredView(source, R.id.line2, "field 'tvLineSystemMusic'");
    target.tvLineSystemMusic = finder.castView(view, R.id.line2, "field 'tvLineSystemMusic'");
    view = finder.findRequiredView(source, R.id.tv_music_production, "field 'tvMusicProduction' and method 'onClick'");
    target.tvMusicProduction = finder.castView(view, R.id.tv_music_production, "field 'tvMusicProduction'");
    // DebouncingOnClickListener drops a click that arrives right after the previous one, so a
    // double tap on a tab or the record button reaches onClick once; the fragment then tells the
    // views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_system_music, "field 'tvSystemMusic' and method 'onClick'");
    target.tvSystemMusic = finder.castView(view, R.id.tv_system_music, "field 'tvSystemMusic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_recorded_music, "field 'tvRecordedMusic' and method 'onClick'");
    target.tvRecordedMusic = finder.castView(view, R.id.tv_recorded_music, "field 'tvRecordedMusic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Bound as a ViewStub; the fragment inflates it later and finds the list inside it through its
    // own root view, not through this binder.
    view = finder.findRequiredView(source, R.id.vs_other_app_list, "field 'mVsOtherAppList'");
    target.mVsOtherAppList = finder.castView(view, R.id.vs_other_app_list, "field 'mVsOtherAppList'");
    view = finder.findRequiredView(source, R.id.make_music, "field 'mMakeMusic'");
    target.mMakeMusic = finder.castView(view, R.id.make_music, "field 'mMakeMusic'");
    view = finder.findRequiredView(source, R.id.lay_base_left, "field 'layLeft' and method 'onClick'");
    target.layLeft = finder.castView(view, R.id.lay_base_left, "field 'layLeft'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_base_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_base_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_select_audio, "field 'tvSelectAudio' and method 'onClick'");
    target.tvSelectAudio = finder.castView(view, R.id.tv_select_audio, "field 'tvSelectAudio'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls every field that bind assigned; the click listeners stay attached to the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.tvLineMusicProduction = null;
    target.tvLineSystemMusic = null;
    target.tvMusicProduction = null;
    target.tvSystemMusic = null;
    target.tvRecordedMusic = null;
    target.mVsOtherAppList = null;
    target.mMakeMusic = null;
    target.layLeft = null;
    target.tvTitle = null;
    target.tvSelectAudio = null;
  }
}
