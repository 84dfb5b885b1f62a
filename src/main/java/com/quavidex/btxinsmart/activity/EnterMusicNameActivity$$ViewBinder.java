/*
 * Binds EnterMusicNameActivity's name field, left icon and title to views found in the source. A
 * tap on lay_base_left goes to onClick through a debouncing listener, and unbind nulls the three
 * fields.
 */
package com.quavidex.btxinsmart.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btxinsmart.R;

public class EnterMusicNameActivity$$ViewBinder<T extends EnterMusicNameActivity> implements ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.enter_name, "field 'etName'");
    target.etName = finder.castView(view, R.id.enter_name, "field 'etName'");
    view = finder.findRequiredView(source, R.id.img_base_left, "field 'imgLeft'");
    target.imgLeft = finder.castView(view, R.id.img_base_left, "field 'imgLeft'");
    view = finder.findRequiredView(source, R.id.tv_base_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_base_title, "field 'tvTitle'");
    // lay_base_left gets only a click listener and no field.
    view = finder.findRequiredView(source, R.id.lay_base_left, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; the listener on lay_base_left stays.
   */
  @Override public void unbind(T target) {
    target.etName = null;
    target.imgLeft = null;
    target.tvTitle = null;
  }
}
