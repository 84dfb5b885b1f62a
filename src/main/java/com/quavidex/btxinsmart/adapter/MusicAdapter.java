/*
 * Binds each MusicInfo of the local list to an item_music row, showing its title and artist and
 * marking one row with the pink colour and the playing icon. Every bind asks isMarked whether its
 * row is the marked one. isMarked reads the loaded track's URL from the PlayService binder. If no
 * binder has been set, or the binder reports no URL, the row's select flag decides instead.
 */
package com.quavidex.btxinsmart.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.bean.MusicInfo;
import com.quavidex.btxinsmart.service.PlayService;

/**
 * The local music list. The row of the track the player has loaded is marked (pink, with the
 * playing icon); with no track loaded, the row the user last selected is. The row id is the
 * position, which LocalFragment uses to index its own list.
 */
public class MusicAdapter extends AbstractTAdapter<MusicInfo, MusicAdapter.ViewHolder> {

    /**
     * Null until setmBinder is called. isMarked treats null the same as a binder with nothing
     * loaded.
     */
    private PlayService.IBinDer mBinder;

    public MusicAdapter(Context context) {
        super(context);
    }

    public void setmBinder(PlayService.IBinDer binder) {
        mBinder = binder;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.item_music;
    }

    @Override
    protected ViewHolder getHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    protected void bindEvent(ViewHolder holder, int position) {
        MusicInfo info = getItem(position);
        holder.tvTitle.setText(info.getTitle());
        holder.tvArtist.setText(info.getArtist());
        // Both branches set the icon and both text colours because a holder may be bound to
        // another position later. If one branch skipped them, a reused row could keep the pink
        // colour.
        if (isMarked(info)) {
            holder.ivPlaying.setVisibility(View.VISIBLE);
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_pink));
            holder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_pink));
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so marked and unmarked rows lay
            // out alike.
            holder.ivPlaying.setVisibility(View.INVISIBLE);
            holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.text_deep_black));
            holder.tvArtist.setTextColor(mContext.getResources().getColor(R.color.color_text_grey));
        }
    }

    /**
     * If the binder returns "/x/a.mp3", only rows whose URL equals it are marked and every select
     * flag is ignored. If the binder is null or returns null, a row is marked exactly when its
     * select flag is true.
     */
    private boolean isMarked(MusicInfo info) {
        String playing = mBinder == null ? null : mBinder.getMusicUrl();
        if (playing == null) {
            return info.isSelect();
        }
        // Calling equals on the non-null URL means a MusicInfo with a null URL simply is not
        // marked.
        return playing.equals(info.getUrl());
    }

    static class ViewHolder extends BaseHolder {
        TextView tvTitle;
        TextView tvArtist;
        ImageView ivPlaying;

        ViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvArtist = (TextView) view.findViewById(R.id.tv_artist);
            ivPlaying = (ImageView) view.findViewById(R.id.iv_playing);
        }
    }
}
