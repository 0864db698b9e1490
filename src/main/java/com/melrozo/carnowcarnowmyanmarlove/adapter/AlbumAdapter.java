/*
 * Shows albums as cards in a RecyclerView and opens a song list for the tapped album.
 * onCreateViewHolder inflates playlist_col into an AlbumHolder, and onBindViewHolder casts the
 * holder and hands it to bindAlbum. Taps on the card or the icon go to openAlbum, which copies the
 * album's fields into Intent extras and starts ListSongActivity. The album list is stored as
 * given, not copied, so changes to it appear only after the adapter is notified.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.melrozo.carnowcarnowmyanmarlove.ListSongActivity;
import com.melrozo.carnowcarnowmyanmarlove.R;
import com.melrozo.carnowcarnowmyanmarlove.model.Album;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Random;

public class AlbumAdapter extends RecyclerView.Adapter {

    /**
     * Backing list taken from the constructor; getItemCount treats null as empty, while bindAlbum
     * and openAlbum index into it directly.
     */
    List<Album> albums;
    private Context context;
    int selectedPosition = -1;


    public static class AlbumHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView description;
        public ImageView icon;
        public CardView card;

        /**
         * viewType is accepted but not read. After super(v), v and itemView are the same view, so
         * all four lookups search the one playlist_col row.
         */
        public AlbumHolder(View v, int viewType) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            description = (TextView) v.findViewById(R.id.description);
            icon= (ImageView) itemView.findViewById(R.id.myImageViewIcon);
            card = (CardView) itemView.findViewById(R.id.cardView);

        }
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumHolder albumHolder = (AlbumHolder)holder;
        bindAlbum(albumHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlbumHolder(parent, viewType);
    }


    public AlbumAdapter(Context context, List<Album> list){
        this.context = context;
        this.albums = list;
    }

    public AlbumHolder createAlbumHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.playlist_col, parent, false);

        return new AlbumHolder(v, viewType);
    }

    /**
     * The position is captured by the final click listeners, so a click reads whatever album sits
     * at that index when the click happens. A null entry is skipped.
     */
    public void bindAlbum(AlbumHolder holder, final int position){
        Album album = albums.get(position);
        if(album != null){
            holder.title.setText(album.getTitle());
            // Concatenation yields a String, e.g. a count of 12 becomes "12 Tracks"; passing the
            // bare int would pick the setText overload that takes a resource id.
            holder.description.setText(album.getTrackCount() + " Tracks");

            // Every album gets the same default drawable; no per-album image is read here.
            Picasso.with(context).load(R.drawable.ic_default_artist).into(holder.icon);
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAlbum(position);
                }
            });

            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAlbum(position);
                }
            });
        }
    }

    /**
     * Position 0 reports type 0, and every other position reports a random type from 1 to 3 that
     * is drawn anew on each call; createAlbumHolder inflates the same layout whatever the type.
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
        return albums != null ? albums.size() : 0;
    }

    /**
     * The extras keys are string literals, so a reader of this Intent must use the same spellings.
     * TYPE is always 1 from this adapter.
     */
    private void openAlbum(int position){
        Intent intent = new Intent(context, ListSongActivity.class);
        Bundle bd = new Bundle();
        bd.putInt("TYPE", 1);
        bd.putLong("ALBUM_ID", albums.get(position).getAlbumId());
        bd.putString("ALBUM", albums.get(position).getTitle());
        bd.putString("ARTIST", albums.get(position).getArtist());
        bd.putInt("TRACK", albums.get(position).getTrackCount());

        intent.putExtras(bd);
        context.startActivity(intent);
    }
}
