/*
 * Shows songs as numbered text rows and turns a tap on a row into a new playback queue. It builds
 * on SongBaseAdapter, whose bindSong runs first and whose songs, context and listener fields it
 * uses. A row tap compares the song with the one at the saved index in PlaybackState.queue. Unless
 * it is that same song already flagged as playing, the queue is replaced with this adapter's list,
 * the tapped position is saved with playing set to true, counters are reset, the queue is
 * persisted, and then the change listener and the view are notified. The more button passes the
 * song to the click listener.
 */
package com.melrozo.carnowcarnowmyanmarlove.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrozo.carnowcarnowmyanmarlove.BaseActivity;
import com.melrozo.carnowcarnowmyanmarlove.R;
import com.melrozo.carnowcarnowmyanmarlove.util.PlaybackPrefs;
import com.melrozo.carnowcarnowmyanmarlove.util.PlaybackState;
import com.melrozo.carnowcarnowmyanmarlove.listener.OnItemChangedListener;
import com.melrozo.carnowcarnowmyanmarlove.listener.OnItemClickListener;
import com.melrozo.carnowcarnowmyanmarlove.model.Song;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SongRowAdapter extends SongBaseAdapter {


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSong((SongHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SongRowAdapter(BaseActivity context, List<Song> list, OnItemChangedListener changeListener, OnItemClickListener clickListener){
        super(context, list, changeListener, clickListener);

    }

    @Override
    public SongHolder createHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.song_row_text, parent, false);

        return new SongHolder(v, viewType);
    }

    @Override
    public void bindSong(SongHolder holder, final int position){
        // The base binding runs first, so whatever it puts into title, artist or number is
        // overwritten below.
        super.bindSong(holder, position);

       final Song song = songs.get(position);
       if(song != null){
            holder.title.setText(song.getName());
            holder.artist.setText(song.getArtist());
            // Numbers are 1-based: position 0 displays "1". The + "" keeps setText on its String
            // overload rather than the resource-id one.
            holder.number.setText((position+1) + "");

           // The listener keeps the bind-time position and reads the song again at click time.
           holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The comparison runs only when the saved index points inside the queue; e.g.
                    // saved index 4 with a 3-song queue, or index -1, goes to the last branch and
                    // replaces the queue.
                    if(PlaybackState.queue != null && PlaybackState.queue.size() > PlaybackPrefs.getSavedIndex(context) && PlaybackPrefs.getSavedIndex(context) >= 0){
                        // same song as the saved one: only restart when not flagged as playing yet
                        if(songs.get(position).getSourceId().equals(PlaybackState.queue.get(PlaybackPrefs.getSavedIndex(context)).getSourceId())){
                            // When it is already flagged as playing, tapping the saved song changes
                            // nothing.
                            if(!PlaybackPrefs.getSavedPlaying(context)){
                                // Saves the tapped position rather than the saved index and resets
                                // queueIndex, playCount and resumePosition to 0.
                                PlaybackPrefs.saveIndex(context, position);
                                PlaybackPrefs.savePlaying(context, true);
                                PlaybackState.queueIndex = 0;
                                PlaybackState.playCount = 0;
                                PlaybackState.resumePosition = 0;
                                // Copying songs before clearing matters when songs is the same
                                // list object as PlaybackState.queue: clear would otherwise empty
                                // the source before addAll reads it.
                                List<Song> newQueue = new ArrayList<Song>();
                                newQueue.addAll(songs);
                                PlaybackState.queue.clear();
                                PlaybackState.queue.addAll(newQueue);

                                // Order: persist the queue, tell the change listener the tapped
                                // position, then rebind every row.
                                PlaybackState.savePlaybackQueue(context);
                                changeListener.onItemChanged(position);
                                notifyDataSetChanged();

                            }
                        }else{ // replace queue
                            // A different song from the saved one: the same replacement, with the
                            // counters reset after the copy instead of before.
                            PlaybackPrefs.saveIndex(context, position);
                            PlaybackPrefs.savePlaying(context, true);
                            List<Song> newQueue = new ArrayList<Song>();
                            newQueue.addAll(songs);
                            PlaybackState.queue.clear();
                            PlaybackState.queue.addAll(newQueue);
                            PlaybackState.queueIndex = 0;
                            PlaybackState.playCount = 0;
                            PlaybackState.resumePosition = 0;
                            PlaybackState.savePlaybackQueue(context);
                            changeListener.onItemChanged(position);
                            notifyDataSetChanged();
                        }
                    }else{
                        // Reached when the queue is null or the saved index is out of range; the
                        // steps match the branch above.
                        PlaybackPrefs.saveIndex(context, position);
                        PlaybackPrefs.savePlaying(context, true);
                        List<Song> newQueue = new ArrayList<Song>();
                        newQueue.addAll(songs);
                        PlaybackState.queue.clear();
                        PlaybackState.queue.addAll(newQueue);
                        PlaybackState.queueIndex = 0;
                        PlaybackState.playCount = 0;
                        PlaybackState.resumePosition = 0;
                        PlaybackState.savePlaybackQueue(context);
                        changeListener.onItemChanged(position);
                        notifyDataSetChanged();
                    }
                }
            });

           // Hands the song at the captured position to clickListener; with no listener set, the
           // tap does nothing.
           holder.more.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   if(clickListener != null){
                       clickListener.onItemClick(songs.get(position));
                   }
               }
           });

        }
    }

    /**
     * Position 0 is type 0 and any other position a random 1 to 3 drawn on each call; createHolder
     * does not vary the layout by type.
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

    /**
     * A null song list counts as empty.
     */
    @Override
    public int getItemCount() {
        return songs != null ? songs.size() : 0;
    }

}
