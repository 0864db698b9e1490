/*
 * Holds what the song list adapters share: the song list, the hosting BaseActivity and the change
 * and click listeners. All of them come through the constructor and are read by subclasses. A
 * subclass supplies createHolder and calls bindSong first, which bolds the title of the song
 * PlaybackState reports as current. The list is kept by reference, so removeItem also changes the
 * caller's list.
 */
package com.melrozo.carnowcarnowmyanmarlove.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrozo.carnowcarnowmyanmarlove.BaseActivity;
import com.melrozo.carnowcarnowmyanmarlove.R;
import com.melrozo.carnowcarnowmyanmarlove.listener.OnItemChangedListener;
import com.melrozo.carnowcarnowmyanmarlove.listener.OnItemClickListener;
import com.melrozo.carnowcarnowmyanmarlove.model.Song;
import com.melrozo.carnowcarnowmyanmarlove.util.PlaybackState;

import java.util.List;

/**
 * Base of the song lists: holds the songs, the screen and its listeners, and marks the song that
 * the player last started in bold.
 */
public abstract class SongBaseAdapter extends RecyclerView.Adapter {
    protected List<Song> songs;
    protected BaseActivity context;
    protected OnItemChangedListener changeListener;
    protected OnItemClickListener clickListener;

    /**
     * Finds title, artist, number and more in the row by id; a view is null when the row layout
     * lacks that id.
     */
    public static class SongHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView artist;
        public TextView number;
        public View row;
        public View more;

        public SongHolder(View v, int viewType) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            artist = (TextView) v.findViewById(R.id.artist);
            number = (TextView) v.findViewById(R.id.number);
            more = v.findViewById(R.id.more);
            row = v;
        }
    }

    public SongBaseAdapter(BaseActivity context, List<Song> list, OnItemChangedListener changeListener, OnItemClickListener clickListener) {
        this.context = context;
        this.songs = list;
        this.changeListener = changeListener;
        this.clickListener = clickListener;
    }

    public abstract SongHolder createHolder(ViewGroup parent, int viewType);

    public void bindSong(SongHolder holder, int position) {
        boolean current = PlaybackState.isCurrentSong(songs.get(position));
        // Set both ways because holders are reused: a row that was bold for an earlier song must
        // return to normal.
        holder.title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
    }

    public List<Song> getSongs() {
        return songs;
    }

    public void removeItem(int position) {
        // Example: removing position 1 from A, B, C leaves A, C; the full redraw rebinds every
        // row, so the positions captured in click handlers match the new order.
        songs.remove(position);
        notifyDataSetChanged();
    }
}
