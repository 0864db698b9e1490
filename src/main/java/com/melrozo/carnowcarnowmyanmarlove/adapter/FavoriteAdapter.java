/*
 * Binds song rows from the song_row_favorite layout. Each row has a favourite button whose text is
 * read from PlaybackState at bind time. SongBaseAdapter's bindSong first bolds the current song's
 * title. The row then passes the song to the click listener, and the favourite button stores the
 * flipped flag and reports the position to the change listener. The more view opens the screen's
 * song actions.
 */
package com.melrozo.carnowcarnowmyanmarlove.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melrozo.carnowcarnowmyanmarlove.BaseActivity;
import com.melrozo.carnowcarnowmyanmarlove.R;
import com.melrozo.carnowcarnowmyanmarlove.listener.OnItemChangedListener;
import com.melrozo.carnowcarnowmyanmarlove.listener.OnItemClickListener;
import com.melrozo.carnowcarnowmyanmarlove.model.Song;
import com.melrozo.carnowcarnowmyanmarlove.util.PlaybackState;

import java.util.List;

/**
 * Song rows with a favourite toggle: a tap plays the song, the toggle stores the new flag and
 * "more" opens the song's actions.
 */
public class FavoriteAdapter extends SongBaseAdapter {

    public FavoriteAdapter(BaseActivity context, List<Song> list, OnItemChangedListener changeListener, OnItemClickListener clickListener) {
        super(context, list, changeListener, clickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView's entry points only forward to createHolder and bindSong.
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder always returns a SongHolder.
        bindSong((SongHolder) holder, position);
    }

    @Override
    public SongHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_row_favorite, parent, false);
        return new SongHolder(v, viewType);
    }

    @Override
    public void bindSong(SongHolder holder, final int position) {
        super.bindSong(holder, position);
        final Song song = songs.get(position);
        // The flag is read once per bind; the button flips this captured value, so a second tap
        // acts on the state from the last bind.
        final boolean favourite = PlaybackState.isFavourite(context, song);
        holder.title.setText(song.getName());
        holder.artist.setText(song.getArtist());
        // Looked up on every bind, as SongHolder has no field for the favourite button.
        Button favouriteButton = (Button) holder.row.findViewById(R.id.favourite);
        favouriteButton.setText(favourite ? R.string.unfavourite : R.string.favourite);
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlaybackState.setFavourite(context, song, !favourite);
                // Reports the position captured at bind time.
                changeListener.onItemChanged(position);
            }
        });
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemClick(song);
            }
        });
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.showSongActions(song);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return songs != null ? songs.size() : 0;
    }
}
