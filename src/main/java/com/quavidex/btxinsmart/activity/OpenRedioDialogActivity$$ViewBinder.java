/*
 * Connects the radio-setting dialog's five views to their fields and attaches debounced click
 * listeners to four views, all calling the activity's onClick. bind fails with the quoted
 * description if any id is missing from the layout. unbind clears the fields but leaves the
 * listeners in place.
 */
package com.quavidex.btxinsmart.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btxinsmart.R;

public class OpenRedioDialogActivity$$ViewBinder<T extends OpenRedioDialogActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    // tv_cancel is needed as a field, so the activity can disable and relabel it, and as a click
    // source; one lookup serves both.
    view = finder.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onClick'");
    target.tvCancel = finder.castView(view, R.id.tv_cancel, "field 'tvCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_setting, "field 'laySet'");
    target.laySet = finder.castView(view, R.id.lay_setting, "field 'laySet'");
    view = finder.findRequiredView(source, R.id.ll_cancel, "field 'llCancel'");
    target.llCancel = finder.castView(view, R.id.ll_cancel, "field 'llCancel'");
    view = finder.findRequiredView(source, R.id.ll_system_music, "field 'llSystemMusic'");
    target.llSystemMusic = finder.castView(view, R.id.ll_system_music, "field 'llSystemMusic'");
    // The three option views have no fields and are looked up only for clicks; onClick tells them
    // apart by id.
    view = finder.findRequiredView(source, R.id.tv_openmusic, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_closemusic, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_sometime, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the five fields are cleared; the three option views were never stored.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tvCancel = null;
    target.laySet = null;
    target.llCancel = null;
    target.llSystemMusic = null;
  }
}
