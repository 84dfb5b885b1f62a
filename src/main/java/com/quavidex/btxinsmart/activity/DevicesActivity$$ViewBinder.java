/*
 * Binds DevicesActivity's tab layout, title text and left icon to views found in the given source.
 * Taps on the title and on lay_left go to onViewClicked through debouncing listeners, and unbind
 * nulls the three fields.
 */
package com.quavidex.btxinsmart.activity;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btxinsmart.R;

public class DevicesActivity$$ViewBinder<T extends DevicesActivity> implements ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent; the text names the field in that error.
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle' and method 'onViewClicked'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.img_left, "field 'ImgLeft'");
    target.ImgLeft = finder.castView(view, R.id.img_left, "field 'ImgLeft'");
    // lay_left gets only a click listener and no field.
    view = finder.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.tabLayout = null;
    target.tvTitle = null;
    target.ImgLeft = null;
  }
}
