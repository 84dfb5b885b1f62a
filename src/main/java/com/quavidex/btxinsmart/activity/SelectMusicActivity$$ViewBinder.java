/*
 * Binds the views of SelectMusicActivity: it looks up the list, back icon and title by id, casts
 * them into the activity's fields and routes clicks on the back layout to onClick. unbind clears
 * the three fields.
 */
package com.quavidex.btxinsmart.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btxinsmart.R;

public class SelectMusicActivity$$ViewBinder<T extends SelectMusicActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView requires every id to exist in the layout; the quoted text names the field
    // for the error message.
    view = finder.findRequiredView(source, R.id.listView_Redio, "field 'listViewRedio'");
    target.listViewRedio = finder.castView(view, R.id.listView_Redio, "field 'listViewRedio'");
    view = finder.findRequiredView(source, R.id.img_base_left, "field 'imgLeft'");
    target.imgLeft = finder.castView(view, R.id.img_base_left, "field 'imgLeft'");
    view = finder.findRequiredView(source, R.id.tv_base_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_base_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.lay_base_left, "method 'onClick'");
    // The back layout gets a debouncing listener, so rapid repeated taps reach target.onClick only
    // once per burst.
    view.setOnClickListener(
      new DebouncingOnClickListener() {  
        @Override public void doClick(View p0) {  
          target.onClick(p0);
        }  
      });
    }

  @Override public void unbind(T target) {
    target.listViewRedio = null;
    target.imgLeft = null;
    target.tvTitle = null;
    }
  }
