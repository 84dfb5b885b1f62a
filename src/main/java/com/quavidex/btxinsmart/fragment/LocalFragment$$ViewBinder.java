/*
 * Binds LocalFragment's music ListView from R.id.lv_music and fails at bind time if the layout
 * lacks it; unbind clears the field.
 */
package com.quavidex.btxinsmart.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.quavidex.btxinsmart.R;

public class LocalFragment$$ViewBinder<T extends LocalFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.lv_music, "field 'lvMusic'");
        target.lvMusic = finder.castView(view, R.id.lv_music, "field 'lvMusic'");
    }

    @Override
    public void unbind(T target) {
        target.lvMusic = null;
    }
}
