package com.quavidex.btxinsmart.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The full-height grid (for use inside a ScrollView) under the app's own name; the work is done
 * by com.gridscrollview.library.GridScrollView.
 */
public class GridScrollView extends com.gridscrollview.library.GridScrollView {

    public GridScrollView(Context context) {
        super(context);
    }

    public GridScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
