/*
 * Binds the single progress bar of OpenSelectDialogActivity to mProgressBar, failing if
 * progressBar1 is missing, and clears that field on unbind.
 */
package com.quavidex.btxinsmart.activity;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.quavidex.btxinsmart.R;

public class OpenSelectDialogActivity$$ViewBinder<T extends OpenSelectDialogActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressBar1, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar1, "field 'mProgressBar'");
  }

  @Override public void unbind(T target) {
    target.mProgressBar = null;
  }
}
