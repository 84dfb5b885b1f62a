/*
 * Binds KMusicActivity's four platform TextViews to its fields and sends clicks on them, and on
 * the close view, to the activity's single onViewClicked handler. Each view is looked up in the
 * source with findRequiredView, stored typed in the target with castView, and given a ButterKnife
 * debouncing listener. All five listeners call the same method, which tells the views apart by id.
 * unbind clears only the four fields, since the close view has no field.
 */
package com.quavidex.btxinsmart.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btxinsmart.R;

public class KMusicActivity$$ViewBinder<T extends KMusicActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and method that need this id, for use in the error
    // when the view is missing from the layout.
    view = finder.findRequiredView(source, R.id.tv_quan, "field 'tvQuan' and method 'onViewClicked'");
    target.tvQuan = finder.castView(view, R.id.tv_quan, "field 'tvQuan'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_chang, "field 'tvChang' and method 'onViewClicked'");
    target.tvChang = finder.castView(view, R.id.tv_chang, "field 'tvChang'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_mai, "field 'tvMai' and method 'onViewClicked'");
    target.tvMai = finder.castView(view, R.id.tv_mai, "field 'tvMai'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_kugou, "field 'tvKugou' and method 'onViewClicked'");
    target.tvKugou = finder.castView(view, R.id.tv_kugou, "field 'tvKugou'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The close view gets only a click listener, so there is no field to assign here or to clear
    // in unbind.
    view = finder.findRequiredView(source, R.id.tv_close, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Only the field references are cleared; the listeners set in bind stay attached to the views.
   */
  @Override
  public void unbind(T target) {
    target.tvQuan = null;
    target.tvChang = null;
    target.tvMai = null;
    target.tvKugou = null;
  }
}
