/*
 * Connects the password-change screen's views to the activity's fields and sends clicks on the
 * confirm text and the left header area to the activity's single click handler. bind looks up each
 * view by id, failing with the quoted description if the layout lacks it, and casts it into the
 * matching field. unbind only clears the fields.
 */
package com.quavidex.btxinsmart.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btxinsmart.R;

public class ModifyPasswordActivity$$ViewBinder<T extends ModifyPasswordActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each click listener is a debouncing listener, so a quick second tap on the same view is
   * dropped before it reaches onViewClicked.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_left, "field 'imgLeft'");
    target.imgLeft = finder.castView(view, R.id.img_left, "field 'imgLeft'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.edt_old_pwd, "field 'edtOldPwd'");
    target.edtOldPwd = finder.castView(view, R.id.edt_old_pwd, "field 'edtOldPwd'");
    view = finder.findRequiredView(source, R.id.edt_pwd, "field 'edtPwd'");
    target.edtPwd = finder.castView(view, R.id.edt_pwd, "field 'edtPwd'");
    view = finder.findRequiredView(source, R.id.edt_pwd_check, "field 'edtPwdCheck'");
    target.edtPwdCheck = finder.castView(view, R.id.edt_pwd_check, "field 'edtPwdCheck'");
    // tv_next is needed both as a field and as a click source, so one lookup serves both and its
    // description names both.
    view = finder.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'onViewClicked'");
    target.tvNext = finder.castView(view, R.id.tv_next, "field 'tvNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_tip, "field 'tvTip'");
    target.tvTip = finder.castView(view, R.id.tv_tip, "field 'tvTip'");
    // lay_left has no field; it is looked up only to attach the back-click listener, and
    // onViewClicked tells it apart by id.
    view = finder.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Listeners set in bind stay on the views; only the field references are released here.
   */
  @Override public void unbind(T target) {
    target.imgLeft = null;
    target.tvTitle = null;
    target.edtOldPwd = null;
    target.edtPwd = null;
    target.edtPwdCheck = null;
    target.tvNext = null;
    target.tvTip = null;
  }
}
