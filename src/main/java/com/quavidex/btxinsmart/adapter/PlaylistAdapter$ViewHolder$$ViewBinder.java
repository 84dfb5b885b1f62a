/*
 * Connects a playlist row's holder fields to the views in its inflated layout, and disconnects
 * them later. bind fills the title, artist, line and playing-icon fields by id, and unbind sets
 * the same four fields back to null so the row's views are no longer held.
 */
package com.quavidex.btxinsmart.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quavidex.btxinsmart.R;

public class PlaylistAdapter$ViewHolder$$ViewBinder<T extends PlaylistAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup is required, so a missing id fails with the quoted field description in the
     * message, and castView turns the found View into the field's type.
     */
    @Override 
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.tv_artist, "field 'tvArtist'");
        target.tvArtist = finder.castView(view, R.id.tv_artist, "field 'tvArtist'");
        view = finder.findRequiredView(source, R.id.tv_line, "field 'tvLine'");
        target.tvLine = finder.castView(view, R.id.tv_line, "field 'tvLine'");
        view = finder.findRequiredView(source, R.id.iv_playing, "field 'ivPlaying'");
        target.ivPlaying = finder.castView(view, R.id.iv_playing, "field 'ivPlaying'");
    }

    @Override 
    public void unbind(T target) {
        target.tvTitle = null;
        target.tvArtist = null;
        target.tvLine = null;
        target.ivPlaying = null;
    }
}
