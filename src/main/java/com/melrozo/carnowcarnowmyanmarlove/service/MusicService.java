/*
 * A started, unbound service that owns one MediaPlayer and drives it from intents. PLAY prepares
 * the current queue entry asynchronously, TOGGLE pauses or resumes, NEXT advances the saved index,
 * and SYNC restarts playback only when the saved flag says it should be playing. The state it
 * shares is PlaybackPrefs' saved index and playing flag and PlaybackState.current. onPrepared
 * starts the audio, counts the play, records history and broadcasts PLAYER_CHANGED, and each
 * completion chains into next. Every change of state ends in notifyChanged so that screens can
 * redraw.
 */
package com.melrozo.carnowcarnowmyanmarlove.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.melrozo.carnowcarnowmyanmarlove.model.Song;
import com.melrozo.carnowcarnowmyanmarlove.util.PlaybackPrefs;
import com.melrozo.carnowcarnowmyanmarlove.util.PlaybackState;

import java.util.Random;

/**
 * Plays PlaybackState's queue with MediaPlayer, from the saved index; goes on to the next song
 * when one ends, and pauses on the sleep timer's NOTIFY_PAUSE broadcast.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public static final String ACTION_PLAY = "com.melrozo.carnowcarnowmyanmarlove.service.PLAY";
    public static final String ACTION_TOGGLE = "com.melrozo.carnowcarnowmyanmarlove.service.TOGGLE";
    public static final String ACTION_NEXT = "com.melrozo.carnowcarnowmyanmarlove.service.NEXT";
    /** Plays queue[saved index] when the saved flag asks for playback and it is not playing yet. */
    public static final String ACTION_SYNC = "com.melrozo.carnowcarnowmyanmarlove.service.SYNC";
    public static final String NOTIFY_PAUSE = "com.melrozo.carnowcarnowmyanmarlove.service.NOTIFY_PAUSE";
    /** Sent to the screens, through LocalBroadcastManager, whenever the song or its state changes. */
    public static final String PLAYER_CHANGED = "com.melrozo.carnowcarnowmyanmarlove.service.PLAYER_CHANGED";

    private MediaPlayer player;
    /**
     * True only between onPrepared and the next reset or error; every isPlaying and start call
     * below is guarded by it.
     */
    private boolean prepared;
    /**
     * True while prepareAsync is pending, so SYNC can tell a song that is still loading from one
     * that was never started.
     */
    private boolean preparing;
    private final Random random = new Random();

    // Registered at run time: Android 8+ hands implicit broadcasts to no manifest receiver.
    private final BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pause();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // Registered on the Context, not with LocalBroadcastManager, so NOTIFY_PAUSE reaches it
        // only when sent with a normal sendBroadcast.
        registerReceiver(pauseReceiver, new IntentFilter(NOTIFY_PAUSE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent no branch matches and the call does nothing.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            play();
        } else if (ACTION_TOGGLE.equals(action)) {
            // Example: prepared and playing pauses; anything else, including a player that was
            // never prepared, goes to resume, which may prepare the song afresh.
            if (prepared && player.isPlaying())
                pause();
            else
                resume();
        } else if (ACTION_NEXT.equals(action)) {
            next();
        } else if (ACTION_SYNC.equals(action)) {
            // The queue is loaded first so that getCurrentSong can see a queue stored before a
            // process restart.
            PlaybackState.loadPlaybackQueue(this);
            Song song = PlaybackState.getCurrentSong(this);
            // started is true when the player is already on this song and is either preparing or
            // playing; SYNC then leaves it alone instead of restarting it midway.
            boolean started = song != null && PlaybackState.isCurrentSong(song) && (preparing || (prepared && player.isPlaying()));
            if (PlaybackPrefs.getSavedPlaying(this) && !started)
                play();
        }
        // After being killed, the service is not recreated until another intent arrives.
        return START_NOT_STICKY;
    }

    private void play() {
        PlaybackState.loadPlaybackQueue(this);
        Song song = PlaybackState.getCurrentSong(this);
        if (song == null)
            return;
        // Cleared before reset so that TOGGLE and resume do not treat the old song as playable
        // while the new one loads.
        prepared = false;
        player.reset();
        // current is set before preparing, so isCurrentSong already matches this song while it
        // loads.
        PlaybackState.current = song;
        try {
            player.setDataSource(song.getPath());
            player.prepareAsync();
            // preparing is set only after prepareAsync returns; if setDataSource throws, it stays
            // false.
            preparing = true;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the saved flag goes false so that a later SYNC does not retry this song.
            PlaybackPrefs.savePlaying(this, false);
            notifyChanged();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        preparing = false;
        prepared = true;
        mp.start();
        // playCount counts songs that actually started, not requests to play.
        PlaybackState.playCount++;
        PlaybackPrefs.savePlaying(this, true);
        // current is the Song that play took from the queue, so history gets that same object.
        PlaybackState.addToHistory(this, PlaybackState.current);
        notifyChanged();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        next();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        preparing = false;
        prepared = false;
        PlaybackPrefs.savePlaying(this, false);
        notifyChanged();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion, which would skip to the next song.
        return true;
    }

    private void next() {
        // The queue is not reloaded here: with an empty in-memory queue, nothing happens.
        int size = PlaybackState.queue.size();
        if (size == 0)
            return;
        // Example with 3 songs: saved index 2 gives (2 + 1) % 3 = 0, wrapping to the start, and
        // the default -1 gives 0; shuffle picks any index, possibly the same song again.
        int index = PlaybackPrefs.getShuffle(this) ? random.nextInt(size) : (PlaybackPrefs.getSavedIndex(this) + 1) % size;
        PlaybackPrefs.saveIndex(this, index);
        play();
    }

    private void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
            // The paused position, in milliseconds, is also published in
            // PlaybackState.resumePosition.
            PlaybackState.resumePosition = player.getCurrentPosition();
        }
        // The flag is cleared even when nothing was playing, so a later SYNC will not start
        // playback.
        PlaybackPrefs.savePlaying(this, false);
        notifyChanged();
    }

    private void resume() {
        Song song = PlaybackState.getCurrentSong(this);
        // Only a prepared player still on the saved song continues where it paused; otherwise the
        // current entry is prepared from the start.
        if (prepared && song != null && PlaybackState.isCurrentSong(song)) {
            player.start();
            PlaybackPrefs.savePlaying(this, true);
            notifyChanged();
        } else {
            play();
        }
    }

    private void notifyChanged() {
        // This is a local broadcast, so only receivers registered with LocalBroadcastManager in
        // this process see it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PLAYER_CHANGED));
    }

    @Override
    public void onDestroy() {
        // The receiver comes off first, so NOTIFY_PAUSE cannot reach a player that is already
        // released.
        unregisterReceiver(pauseReceiver);
        player.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
