/*
 * Lists playlists in a picker dialog and adds the given song to the one the user taps.
 * bindPlaylist shows each playlist's name and song count and sets a click handler on the view that
 * holds the title. That handler records the chosen playlist id on the song and, when the song was
 * not already marked with that id, stores it for the playlist through LocalSongDao. It then gives
 * a cover-less playlist the song's thumbnail through PlaylistDao, shows a toast and dismisses the
 * dialog passed to the constructor.
 */
package com.melrozo.carnowcarnowmyanmarlove.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrozo.carnowcarnowmyanmarlove.R;
import com.melrozo.carnowcarnowmyanmarlove.util.Toaster;
import com.melrozo.carnowcarnowmyanmarlove.db.LocalSongDao;
import com.melrozo.carnowcarnowmyanmarlove.db.PlaylistDao;
import com.melrozo.carnowcarnowmyanmarlove.dialog.CreatePlaylistDialog;
import com.melrozo.carnowcarnowmyanmarlove.model.Playlist;
import com.melrozo.carnowcarnowmyanmarlove.model.Song;

import java.util.List;
import java.util.Random;

public class PlaylistPickerAdapter extends RecyclerView.Adapter {

    /**
     * Changed by the click handler: its playlist id is overwritten with the chosen playlist's id.
     */
    Song currentSong;
    List<Playlist> playlists;
    private Context context;
    int selectedPosition = -1;
    /**
     * Closed after every pick; the handler calls dismiss on it without a null check.
     */
    CreatePlaylistDialog dialog;


    public static class PickerHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView songCount;

        /**
         * viewType is not read; both views come from item_local_playlist.
         */
        public PickerHolder(View v, int viewType) {
            super(v);
            title = (TextView) v.findViewById(R.id.myTextViewTitle);
            songCount = (TextView) v.findViewById(R.id.songCount);

        }
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PickerHolder pickerHolder = (PickerHolder)holder;
        bindPlaylist(pickerHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPickerHolder(parent, viewType);
    }


    public PlaylistPickerAdapter(Context context, List<Playlist> list, Song currentSong, CreatePlaylistDialog dialog){
        this.context = context;
        this.playlists = list;
        this.currentSong = currentSong;
        this.dialog = dialog;
    }

    public PickerHolder createPickerHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_local_playlist, parent, false);

        return new PickerHolder(v, viewType);
    }

    /**
     * The playlist is final so the click handler can read its itemId and thumb.
     */
    public void bindPlaylist(PickerHolder holder, final int position){
        final Playlist playlist = playlists.get(position);
        if(playlist != null){
            holder.title.setText(playlist.name);
            // + "" turns the count into a String; setText with a bare int would treat it as a
            // resource id.
            holder.songCount.setText(playlist.songCount + "" );

            ((View)holder.title.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // itemId must parse as a decimal int; a non-numeric value throws
                    // NumberFormatException before anything is saved.
                    int playlistId = Integer.parseInt(playlist.itemId);
                    // If the song already carries this id, the DAO is not called again, so a
                    // repeat tap adds no second record; the cover update, toast and dismissal
                    // still run.
                    if(currentSong.getPlaylistId() != playlistId){
                        currentSong.setPlaylistId(playlistId);
                        LocalSongDao.getInstance(context).addLocalSong(currentSong, playlistId);

                    }
                    // a playlist without a cover takes the song's thumbnail
                    if(playlist.thumb == null || playlist.thumb.isEmpty()){
                        PlaylistDao.getInstance(context).updateSongThumb(playlistId, currentSong.getThumb());
                    }
                    // Toast and dismissal run only after the database calls return.
                    Toaster.getInstance(context).show("Add done");
                    dialog.dismiss();
                }
            });
        }
    }


    /**
     * The first row is type 0, the others a random 1 to 3 per call; createPickerHolder uses one
     * layout for all types.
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

}
