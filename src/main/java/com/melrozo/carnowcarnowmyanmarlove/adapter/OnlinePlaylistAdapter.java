/*
 * Shows a list of playlists as cards and opens ListOnlineSongActivity for the tapped one.
 * onCreateViewHolder inflates playlist_col into an OnlinePlaylistHolder, and onBindViewHolder
 * casts the holder and passes it to bindPlaylist. bindPlaylist fills name, formatted song count
 * and cover, then routes taps on the card and the icon to openPlaylist. The list is kept as passed
 * to the constructor and exposed through getPlaylists; unlike the local playlist adapter there is
 * no removal method.
 */
package com.melrozo.carnowcarnowmyanmarlove.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.melrozo.carnowcarnowmyanmarlove.ListOnlineSongActivity;
import com.melrozo.carnowcarnowmyanmarlove.R;
import com.melrozo.carnowcarnowmyanmarlove.util.DensityUtils;
import com.melrozo.carnowcarnowmyanmarlove.model.Playlist;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Random;

public class OnlinePlaylistAdapter extends RecyclerView.Adapter {

    /**
     * Held uncopied; getItemCount reports zero for null, while binding and clicks index into it
     * directly.
     */
    List<Playlist> playlists;

    private Context context;

    int selectedPosition = -1;


    public static class OnlinePlaylistHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView description;
        public RoundedImageView icon;
        public CardView card;

        /**
         * viewType is ignored; title and description are found through v and the rest through
         * itemView, which are the same view.
         */
        public OnlinePlaylistHolder(View v, int viewType) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            description = (TextView) v.findViewById(R.id.description);
            icon= (RoundedImageView) itemView.findViewById(R.id.myImageViewIcon);
            card = (CardView) itemView.findViewById(R.id.cardView);
        }
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OnlinePlaylistHolder playlistHolder = (OnlinePlaylistHolder)holder;
        bindPlaylist(playlistHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPlaylistHolder(parent, viewType);
    }


    public OnlinePlaylistAdapter(Context context, List<Playlist> list){
        this.context = context;
        this.playlists = list;
    }

    public OnlinePlaylistHolder createPlaylistHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.playlist_col, parent, false);

        return new OnlinePlaylistHolder(v, viewType);
    }

    /**
     * Skips null entries. Each click listener keeps the bind-time position and looks the playlist
     * up again when clicked.
     */
    public void bindPlaylist(OnlinePlaylistHolder holder, final int position){
        Playlist playlist = playlists.get(position);
        if(playlist != null){
            holder.title.setText(playlist.name);
            // songCount goes through DensityUtils.formatCount before display, not straight into
            // setText.
            holder.description.setText(DensityUtils.formatCount(playlist.songCount));

            // Without a thumb path the loading drawable is set directly, so Picasso is only asked
            // to load a non-empty string.
            if (playlists.get(position).thumb == null || playlists.get(position).thumb.equals("")) {
                if (holder.icon != null) {
                    holder.icon.setImageResource(R.drawable.ic_holoder_loading);
                }

            } else {


                // While loading, the placeholder is shown, and on failure the error image; both
                // are the loading drawable. The result is resized to 200 by 200 pixels.
                if (holder.icon != null) {
                    Picasso.with(context).load(playlists.get(position).thumb)
                            .error(R.drawable.ic_holoder_loading)
                            .placeholder(R.drawable.ic_holoder_loading)
                            .resize(200, 200)
                            .into(holder.icon);
                }
            }
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPlaylist(position);
                }
            });

            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPlaylist(position);
                }
            });
        }
    }

    /**
     * Type 0 for the first row and a random type from 1 to 3 for the others, recomputed on every
     * call; the holder factory does not branch on it.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            Random rand = new Random();

            return 1 + rand.nextInt(3);
        }

    }

    @Override
    public int getItemCount() {
        return playlists != null ? playlists.size() : 0;
    }

    /**
     * Hands out the adapter's own list; edits through it need a notify call to be shown.
     */
    public List<Playlist> getPlaylists(){
        return playlists;
    }


    /**
     * Keys and values match the local playlist adapter; only the target activity differs.
     */
    private void openPlaylist(int position) {

        Intent intent = new Intent(context, ListOnlineSongActivity.class);
        Bundle bd = new Bundle();
        bd.putString("PLAY_LIST_ID", playlists.get(position).playlistId);
        bd.putString("NAME", playlists.get(position).name);
        bd.putString("ARTIST", playlists.get(position).artist);
        bd.putString("THUMB", playlists.get(position).thumb);
        bd.putInt("IS_DOWNLOAD", playlists.get(position).isDownload);
        bd.putString("ITEM_ID", playlists.get(position).itemId);
        intent.putExtras(bd);
        context.startActivity(intent);

    }

}
