/*
 * Supplies the rows of a per-song action menu for an AdapterView. It picks one of six parallel
 * title and icon array pairs from three facts: whether the song is local, whether PlaybackState
 * reports it as the current song, and whether its source type is 1. getCount and bindRow walk the
 * same decision tree, so for a given state the row count matches the arrays that getView indexes.
 * getView reuses row views through an ActionHolder kept in the view's tag. getItem and getItemId
 * return the position itself, so nothing here ties a row to an action except its index.
 */
package com.melrozo.carnowcarnowmyanmarlove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrozo.carnowcarnowmyanmarlove.R;
import com.melrozo.carnowcarnowmyanmarlove.util.PlaybackState;
import com.melrozo.carnowcarnowmyanmarlove.model.Song;

public class SongActionAdapter extends BaseAdapter {

    private Song song;
    /**
     * Static, so all instances share one inflater and each constructor call replaces it.
     */
    private static LayoutInflater inflater=null;

    /**
     * Each icon array is parallel to the title array of the same prefix: entry i of one pairs with
     * entry i of the other, and both must keep the same length and order.
     */
    private int[] allIcons = {
            R.drawable.ic_add_to_queue,
            R.drawable.ic_add_ringtone_call,
            R.drawable.ic_add_ringtone_alarm,
            R.drawable.ic_add_ringtone_notification,
            R.drawable.icon_playlist
    };

    private String[] allTitles = {
            "Add to Queue",
            "Set as default Ringtone",
            "Set as Alarm",
            "Set as Notification",
            "Add to Playlist"
    };

    /**
     * For the current local song: the full set without Add to Queue.
     */
    private int[] ringtoneIcons = {
            R.drawable.ic_add_ringtone_call,
            R.drawable.ic_add_ringtone_alarm,
            R.drawable.ic_add_ringtone_notification,
            R.drawable.icon_playlist
    };

    private String[] ringtoneTitles = {
            "Set as default Ringtone",
            "Set as Alarm",
            "Set as Notification",
            "Add to Playlist"
    };

    /**
     * For a song that is not local, not current and has source type 1.
     */
    private int[] queueDownloadIcons = {
            R.drawable.ic_add_to_queue,
            R.drawable.ic_add_to_download_queue,
            R.drawable.icon_playlist
    };

    private String[] queueDownloadTitles = {
            "Add to Queue",
            "Download",
            "Add to Playlist"
    };

    /**
     * For a song that is not local, not current and has any other source type.
     */
    private int[] queuePlaylistIcons = {
            R.drawable.ic_add_to_queue,
            R.drawable.icon_playlist
    };

    private String[] queuePlaylistTitles = {
            "Add to Queue",
            "Add to Playlist"
    };

    /**
     * For the current song when it is not local and has source type 1.
     */
    private int[] downloadPlaylistIcons = {
            R.drawable.ic_add_to_download_queue,
            R.drawable.icon_playlist
    };

    private String[] downloadPlaylistTitles = {
            "Download",
            "Add to Playlist"
    };

    /**
     * For the current song when it is not local and has any other source type.
     */
    private int[] playlistIcons = {
            R.drawable.icon_playlist
    };

    private String[] playlistTitles = {
            "Add to Playlist"
    };

    private Context context;
    public SongActionAdapter(Context c, Song song){
        this.song = song;
        inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = c;
    }
    @Override
    public int getCount() {

        // isCurrent is evaluated on every call. Worked cases: local and not current gives 5 rows;
        // local and current gives 4; not local with source type 1 gives 3 when not current and 2
        // when current; any other source type gives 2 and 1.
        boolean isCurrent = PlaybackState.isCurrentSong(song);
        if(song.isLocal()){
            if(!isCurrent) return allTitles.length;
            else return ringtoneTitles.length;
        }else{
                if(!isCurrent){
                    if(song.getSourceType() == 1){
                        return queueDownloadTitles.length;
                    }else{
                        return queuePlaylistTitles.length;
                    }
                }else{
                    if(song.getSourceType() == 1){
                        return downloadPlaylistTitles.length;
                    }else{
                        return playlistTitles.length;
                    }
                }
            }
    }

    @Override
    public Object getItem(int i) {
        // A boxed Integer equal to the position, not an action object.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class ActionHolder{
        public TextView title;
        public ImageView icon;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A fresh holder is built on each call; on the recycled path it is replaced by the one
        // stored in the view's tag.
        ActionHolder holder = new ActionHolder();

        if(view==null){
            // Inflating with a null parent means layout_ attributes on the row's root are not
            // applied against the list.
            view = inflater.inflate(R.layout.simple_adapter, null);

            holder.title = (TextView)view.findViewById(R.id.myTextViewTitle);
            holder.icon = (ImageView)view.findViewById(R.id.myImageViewAction);


            // The tag lets a recycled view skip the findViewById lookups.
            view.setTag(holder);
        }else{
            holder=(ActionHolder)view.getTag();
        }

        bindRow(position, holder);




        return view;
    }

    /**
     * Repeats getCount's branches so that position falls inside the array chosen here; changing a
     * branch in one method but not the other can index past an array's end.
     */
    private void bindRow(int position, ActionHolder holder){
        boolean isCurrent = PlaybackState.isCurrentSong(song);
        if(song.isLocal()){
            if(!isCurrent){
                holder.title.setText(allTitles[position]);
                holder.icon.setImageResource(allIcons[position]);
            }else{
                holder.title.setText(ringtoneTitles[position]);
                holder.icon.setImageResource(ringtoneIcons[position]);
            }
        }else{
            if(!isCurrent){
                if(song.getSourceType() == 1){
                    holder.title.setText(queueDownloadTitles[position]);
                    holder.icon.setImageResource(queueDownloadIcons[position]);
                }else{
                    holder.title.setText(queuePlaylistTitles[position]);
                    holder.icon.setImageResource(queuePlaylistIcons[position]);
                }
            }else{
                if(song.getSourceType() == 1){
                    holder.title.setText(downloadPlaylistTitles[position]);
                    holder.icon.setImageResource(downloadPlaylistIcons[position]);
                }else{
                    holder.title.setText(playlistTitles[position]);
                    holder.icon.setImageResource(playlistIcons[position]);
                }
            }
        }
    }
}
