/*
 * Static playback state for the whole process: the in-memory queue, counters and the last started
 * song. The queue is also kept as Gson JSON in PlaybackPrefs' file, so MusicService can reload it
 * after a restart. Screens fill queue and save the index, then call startPlayback, and the service
 * reads it back through loadPlaybackQueue and getCurrentSong. Favourite and history flags share
 * one SongDao row per path, so writes here keep the other flag's stored value.
 */
package com.melrozo.carnowcarnowmyanmarlove.util;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrozo.carnowcarnowmyanmarlove.db.SongDao;
import com.melrozo.carnowcarnowmyanmarlove.model.Song;
import com.melrozo.carnowcarnowmyanmarlove.service.MusicService;

import java.util.ArrayList;
import java.util.List;

/**
 * The play queue that the screens fill and MusicService plays. The current song is
 * queue[PlaybackPrefs.getSavedIndex].
 */
public class PlaybackState {
    /**
     * A final list changed in place; callers replace its contents, never the reference that the
     * service reads.
     */
    public static final List<Song> queue = new ArrayList<>();
    public static int queueIndex;
    /** Songs started since the queue was last replaced. */
    public static int playCount;
    public static int resumePosition;
    public static int playMode;
    public static int repeatMode;
    /** The song the player last started. */
    public static Song current;

    public static void startPlayback(Context context) {
        // The queue is saved before the intent goes out, so the service's loadPlaybackQueue finds
        // the same list after a restart.
        savePlaybackQueue(context);
        context.startService(new Intent(context, MusicService.class).setAction(MusicService.ACTION_PLAY));
    }

    public static void savePlaybackQueue(Context context) {
        PlaybackPrefs.prefs(context).edit()
                .putString("queue", new Gson().toJson(queue)).apply();
    }

    /** Refills an empty queue with the stored one, as after a restart. */
    public static void loadPlaybackQueue(Context context) {
        String json = PlaybackPrefs.prefs(context).getString("queue", null);
        // Only an empty queue is refilled; a non-empty one is kept even when the stored JSON
        // differs, so the stored copy matters only after the in-memory queue is lost.
        if (queue.isEmpty() && json != null) {
            // The TypeToken keeps the element type, so Gson builds Song objects rather than maps.
            List<Song> stored = new Gson().fromJson(json, new TypeToken<List<Song>>() {}.getType());
            queue.addAll(stored);
        }
    }

    /** queue[saved index], or null when the index is outside the queue. */
    public static Song getCurrentSong(Context context) {
        int index = PlaybackPrefs.getSavedIndex(context);
        return index >= 0 && index < queue.size() ? queue.get(index) : null;
    }

    public static boolean isCurrentSong(Song song) {
        // Two different Song objects with the same path count as the same song.
        return current != null && current.getSourceId().equals(song.getSourceId());
    }

    public static boolean isFavourite(Context context, Song song) {
        Song stored = SongDao.getInstance(context).getSongByPath(song.getPath());
        // A song with no stored row is not a favourite.
        return stored != null && stored.isFavourite();
    }

    // saveSong rewrites every column, so the flag that is not being set keeps its stored value.
    public static void setFavourite(Context context, Song song, boolean favourite) {
        Song stored = SongDao.getInstance(context).getSongByPath(song.getPath());
        // Example: a song already in history keeps isHistory 1 when it is favourited, while a song
        // with no stored row gets 0.
        song.setIsHistory(stored != null ? stored.getIsHistory() : 0);
        song.setFavourite(favourite);
        SongDao.getInstance(context).saveSong(song);
    }

    public static void addToHistory(Context context, Song song) {
        // The favourite flag is read before the delete, so deleting and saving the song again does
        // not lose it.
        song.setFavourite(isFavourite(context, song));
        song.setIsHistory(1);
        // Stored anew, so that the history (newest id first) lists a replayed song at the top.
        SongDao.getInstance(context).deleteSong(song.getPath());
        SongDao.getInstance(context).saveSong(song);
    }
}
