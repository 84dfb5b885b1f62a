/*
 * Connects the reset-password screen's views to the activity's fields by resource id, and sends
 * clicks on three of them to the activity's one onViewClicked handler. bind looks up each view in
 * source through the finder, casts it to the field's type and stores it on the target. unbind
 * clears the same thirteen fields. bind has to run before the activity reads any of these fields,
 * and unbind leaves them all null.
 */
package com.quavidex.btxinsmart.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btxinsmart.R;

public class ResetPasswordActivity$$ViewBinder<T extends ResetPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when source has no view with this id; the quoted text names the
    // field in that error message.
    view = finder.findRequiredView(source, R.id.img_left, "field 'imgLeft'");
    target.imgLeft = finder.castView(view, R.id.img_left, "field 'imgLeft'");
    // The same view fills the layLeft field and gets a click listener, so its description names
    // both the field and the method.
    view = finder.findRequiredView(source, R.id.lay_left, "field 'layLeft' and method 'onViewClicked'");
    target.layLeft = finder.castView(view, R.id.lay_left, "field 'layLeft'");
    // DebouncingOnClickListener ignores a repeat click that arrives before the current one has
    // been dispatched, so a quick double tap calls onViewClicked once; the handler tells the three
    // views apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.edt_phone, "field 'edtPhone'");
    target.edtPhone = finder.castView(view, R.id.edt_phone, "field 'edtPhone'");
    view = finder.findRequiredView(source, R.id.edt_check_code, "field 'edtCheckCode'");
    target.edtCheckCode = finder.castView(view, R.id.edt_check_code, "field 'edtCheckCode'");
    // The code button and the Next button below share onViewClicked with the back area, so every
    // clickable view here is dispatched by its id.
    view = finder.findRequiredView(source, R.id.tv_get_code, "field 'tvGetCode' and method 'onViewClicked'");
    target.tvGetCode = finder.castView(view, R.id.tv_get_code, "field 'tvGetCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_next, "field 'tvNext' and method 'onViewClicked'");
    target.tvNext = finder.castView(view, R.id.tv_next, "field 'tvNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_tip, "field 'tvTip'");
    target.tvTip = finder.castView(view, R.id.tv_tip, "field 'tvTip'");
    view = finder.findRequiredView(source, R.id.lay_first, "field 'layFirst'");
    target.layFirst = finder.castView(view, R.id.lay_first, "field 'layFirst'");
    view = finder.findRequiredView(source, R.id.edt_pwd, "field 'edtPwd'");
    target.edtPwd = finder.castView(view, R.id.edt_pwd, "field 'edtPwd'");
    view = finder.findRequiredView(source, R.id.edt_pwd_check, "field 'edtPwdCheck'");
    target.edtPwdCheck = finder.castView(view, R.id.edt_pwd_check, "field 'edtPwdCheck'");
    view = finder.findRequiredView(source, R.id.lay_second, "field 'laySecond'");
    target.laySecond = finder.castView(view, R.id.lay_second, "field 'laySecond'");
    view = finder.findRequiredView(source, R.id.lay_third, "field 'layThird'");
    target.layThird = finder.castView(view, R.id.lay_third, "field 'layThird'");
  }

  /**
   * Nulls the same thirteen fields that bind filled; listeners set on the views are left in place.
   */
  @Override public void unbind(T target) {
    target.imgLeft = null;
    target.layLeft = null;
    target.tvTitle = null;
    target.edtPhone = null;
    target.edtCheckCode = null;
    target.tvGetCode = null;
    target.tvNext = null;
    target.tvTip = null;
    target.layFirst = null;
    target.edtPwd = null;
    target.edtPwdCheck = null;
    target.laySecond = null;
    target.layThird = null;
  }
}
