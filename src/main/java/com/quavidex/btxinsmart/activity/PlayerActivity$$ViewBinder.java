/*
 * Wires PlayerActivity's annotated view fields and click handler to the inflated layout. bind
 * looks up each id in source through the Finder, casts the view into the matching field, and gives
 * each clickable id a listener that forwards to onViewClicked. unbind clears the same fourteen
 * fields. bind has to run before any code reads those fields; PlayerActivity triggers it through
 * ButterKnife.bind(this) in onCreate, and ButterKnife finds this class by its $$ViewBinder name.
 */
package com.quavidex.btxinsmart.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btxinsmart.R;

/**
 * The type parameter lets the same binder fill a PlayerActivity subclass, since only fields
 * declared on PlayerActivity are touched.
 */
public class PlayerActivity$$ViewBinder<T extends PlayerActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One scratch variable is reused for every lookup; each lookup overwrites it before it is
        // read.
        View view;
        // findRequiredView fails with an exception that carries the description string if the id
        // is absent from source, so a layout without any of these ids cannot bind partly.
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.tv_artist, "field 'tvArtist'");
        target.tvArtist = finder.castView(view, R.id.tv_artist, "field 'tvArtist'");
        view = finder.findRequiredView(source, R.id.tv_cur_time, "field 'tvCurTime'");
        target.tvCurTime = finder.castView(view, R.id.tv_cur_time, "field 'tvCurTime'");
        view = finder.findRequiredView(source, R.id.sb_cur_duration, "field 'sbCurDuration'");
        target.sbCurDuration = finder.castView(view, R.id.sb_cur_duration, "field 'sbCurDuration'");
        view = finder.findRequiredView(source, R.id.tv_whole_time, "field 'tvWholeTime'");
        target.tvWholeTime = finder.castView(view, R.id.tv_whole_time, "field 'tvWholeTime'");
        view = finder.findRequiredView(source, R.id.circle_volume, "field 'circleVolume'");
        target.circleVolume = finder.castView(view, R.id.circle_volume, "field 'circleVolume'");
        view = finder.findRequiredView(source, R.id.lv_playlist, "field 'lvPlaylist'");
        target.lvPlaylist = finder.castView(view, R.id.lv_playlist, "field 'lvPlaylist'");
        view = finder.findRequiredView(source, R.id.lay_playlist, "field 'layPlaylist'");
        target.layPlaylist = finder.castView(view, R.id.lay_playlist, "field 'layPlaylist'");
        view = finder.findRequiredView(source, R.id.img_album, "field 'imgAlbum'");
        target.imgAlbum = finder.castView(view, R.id.img_album, "field 'imgAlbum'");
        // This description names both the field and the method because the one lookup serves the
        // cast and the listener below.
        view = finder.findRequiredView(source, R.id.img_play, "field 'imgPlay' and method 'onViewClicked'");
        target.imgPlay = finder.castView(view, R.id.img_play, "field 'imgPlay'");
        // The debouncing listener drops rapid repeat taps, so one tap reaches onViewClicked once;
        // all seven clickable ids share the same onViewClicked, which tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        view = finder.findRequiredView(source, R.id.lay_blur, "field 'layBlur'");
        target.layBlur = finder.castView(view, R.id.lay_blur, "field 'layBlur'");
        view = finder.findRequiredView(source, R.id.tv_num, "field 'tvNum'");
        target.tvNum = finder.castView(view, R.id.tv_num, "field 'tvNum'");
        view = finder.findRequiredView(source, R.id.img_playmode, "field 'imgPlaymode' and method 'onViewClicked'");
        target.imgPlaymode = finder.castView(view, R.id.img_playmode, "field 'imgPlaymode'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        view = finder.findRequiredView(source, R.id.img_playlist, "field 'imgPlaylist' and method 'onViewClicked'");
        target.imgPlaylist = finder.castView(view, R.id.img_playlist, "field 'imgPlaylist'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        // Previous, next, back and close have no field, so only the listener is attached to the
        // found view.
        view = finder.findRequiredView(source, R.id.img_previous, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        view = finder.findRequiredView(source, R.id.img_afterward, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        view = finder.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_close, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
    }

    /**
     * Nulls exactly the fourteen fields set in bind so the activity stops referencing views after
     * destruction; the click listeners on the views are left as they are.
     */
    @Override
    public void unbind(T target) {
        target.tvTitle = null;
        target.tvArtist = null;
        target.tvCurTime = null;
        target.sbCurDuration = null;
        target.tvWholeTime = null;
        target.circleVolume = null;
        target.lvPlaylist = null;
        target.layPlaylist = null;
        target.imgAlbum = null;
        target.imgPlay = null;
        target.layBlur = null;
        target.tvNum = null;
        target.imgPlaymode = null;
        target.imgPlaylist = null;
    }
}
