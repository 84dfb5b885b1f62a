/*
 * Binds EQFragment's picker, label and curve fields to their layout views and sends clicks on the
 * back area and the confirm text to the fragment's onClick. Each lookup uses findRequiredView, so
 * a layout without one of these ids fails at bind time, and the quoted field or method name goes
 * into the error. unbind clears only the three fields and leaves the click listeners on the views.
 */
package com.quavidex.btxinsmart.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btxinsmart.R;

public class EQFragment$$ViewBinder<T extends EQFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.numberpicker_eq, "field 'numberPicker'");
        target.numberPicker = finder.castView(view, R.id.numberpicker_eq, "field 'numberPicker'");
        view = finder.findRequiredView(source, R.id.tv_eq, "field 'tv_eq'");
        target.tv_eq = finder.castView(view, R.id.tv_eq, "field 'tv_eq'");
        view = finder.findRequiredView(source, R.id.bezierview_eq, "field 'mBeierViewEq'");
        target.mBeierViewEq = finder.castView(view, R.id.bezierview_eq, "field 'mBeierViewEq'");
        view = finder.findRequiredView(source, R.id.lay_base_left, "method 'onClick'");
        // Both ids share one handler, and onClick tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_comfirm, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.numberPicker = null;
        target.tv_eq = null;
        target.mBeierViewEq = null;
    }
}
