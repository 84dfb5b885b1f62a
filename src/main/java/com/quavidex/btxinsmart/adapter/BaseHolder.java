package com.quavidex.btxinsmart.adapter;

import android.view.View;

import butterknife.ButterKnife;

/**
 * A list row's views, bound with ButterKnife from the subclass's @Bind fields.
 */
public class BaseHolder {

    public BaseHolder(View view) {
        ButterKnife.bind(this, view);
    }
}
