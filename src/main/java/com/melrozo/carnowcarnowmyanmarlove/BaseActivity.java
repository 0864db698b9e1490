/*
 * Gives every screen the shared player panel plus its back and up behaviour. A subclass sets its
 * layout, may call setupActionBar and showSongs, and then calls initViews. initViews loads the
 * saved queue and wires the panel buttons either to MusicService intents or to PlaybackState
 * changes. While the screen is resumed, a local receiver listens for MusicService.PLAYER_CHANGED
 * and redraws the panel and the list; subclasses override refreshList for the list part. The panel
 * text is always read from PlaybackState and PlaybackPrefs, so a change there shows after the next
 * updatePlayerUi call.
 */
package com.melrozo.carnowcarnowmyanmarlove;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrozo.carnowcarnowmyanmarlove.adapter.SongRowAdapter;
import com.melrozo.carnowcarnowmyanmarlove.dialog.SongActionDialog;
import com.melrozo.carnowcarnowmyanmarlove.listener.OnItemChangedListener;
import com.melrozo.carnowcarnowmyanmarlove.listener.OnItemClickListener;
import com.melrozo.carnowcarnowmyanmarlove.model.Song;
import com.melrozo.carnowcarnowmyanmarlove.service.MusicService;
import com.melrozo.carnowcarnowmyanmarlove.util.PlaybackPrefs;
import com.melrozo.carnowcarnowmyanmarlove.util.PlaybackState;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

/**
 * A screen of the app, with a Toolbar and, once initViews binds it, the player panel (layout
 * player_panel inside a SlidingUpPanelLayout with the id sliding_layout): the current song,
 * play/pause, next, favourite and its actions.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Null until initViews runs; onBackPressed checks for that, while showPlayer needs initViews
     * to have run first.
     */
    protected SlidingUpPanelLayout slidingPanel;
    /**
     * Screen width in pixels, read in onCreate before any subclass sets its layout.
     */
    public int screenWidth;

    private TextView playerTitle;
    private TextView playerArtist;
    private Button playButton;
    private Button favouriteButton;

    /**
     * Registered only between onResume and onPause; changes made while the screen is paused are
     * caught up by the updatePlayerUi and refreshList calls in onResume.
     */
    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updatePlayerUi();
            refreshList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    /** Binds the player panel; the screens call it once their layout is set. */
    protected void initViews() {
        // Loads the saved queue into PlaybackState before any of the handlers below read it.
        PlaybackState.loadPlaybackQueue(this);
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        playerTitle = (TextView) findViewById(R.id.playerTitle);
        playerArtist = (TextView) findViewById(R.id.playerArtist);
        playButton = (Button) findViewById(R.id.playerPlay);
        favouriteButton = (Button) findViewById(R.id.playerFavourite);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click only sends ACTION_TOGGLE; the button text is redrawn from
                // PlaybackPrefs when the receiver or onResume next calls updatePlayerUi.
                startService(new Intent(BaseActivity.this, MusicService.class).setAction(MusicService.ACTION_TOGGLE));
            }
        });
        findViewById(R.id.playerNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startService(new Intent(BaseActivity.this, MusicService.class).setAction(MusicService.ACTION_NEXT));
            }
        });
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Song song = PlaybackState.getCurrentSong(BaseActivity.this);
                if (song != null) {
                    // Flips the stored flag of the current song, then redraws the panel and the
                    // list at once, so the list's favourite rows match the panel.
                    PlaybackState.setFavourite(BaseActivity.this, song, !PlaybackState.isFavourite(BaseActivity.this, song));
                    updatePlayerUi();
                    refreshList();
                }
            }
        });
        findViewById(R.id.playerMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Song song = PlaybackState.getCurrentSong(BaseActivity.this);
                if (song != null)
                    showSongActions(song);
            }
        });
        // With no current song the panel stays hidden until showPlayer raises it to COLLAPSED.
        if (PlaybackState.getCurrentSong(this) == null)
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        updatePlayerUi();
    }

    /** Sets the layout's Toolbar, with this title and an up button, as the action bar. */
    protected Toolbar setupActionBar(CharSequence title) {
        // Needs a view with id toolbar in the layout; the up button it enables is handled in
        // onOptionsItemSelected.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return toolbar;
    }

    /** Lists the songs in the layout's my_recycler_view: a row tap queues the list, "more" plays the song. */
    protected SongRowAdapter showSongs(List<Song> songs) {
        // The first listener shows the panel, sends ACTION_SYNC and redraws the panel; the second
        // plays the tapped song through playSong.
        SongRowAdapter adapter = new SongRowAdapter(this, songs, new OnItemChangedListener() {
            @Override
            public void onItemChanged(int position) {
                showPlayer();
                updatePlayerUi();
            }
        }, new OnItemClickListener() {
            @Override
            public void onItemClick(Song song) {
                playSong(song);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // The list is kept by reference, so later changes to it need notifyDataSetChanged on the
        // returned adapter, as the subclasses' refreshList does.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow that setupActionBar enables; it closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Refreshes the screen's list after the player or a favourite changed. */
    protected void refreshList() {
    }

    /** Shows the panel, and has the player start the saved song when a row tap asked for it. */
    public void showPlayer() {
        // Only a hidden panel is raised to COLLAPSED, so an expanded or anchored panel keeps its
        // state.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN)
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        startService(new Intent(this, MusicService.class).setAction(MusicService.ACTION_SYNC));
    }

    public void updatePlayerUi() {
        Song song = PlaybackState.getCurrentSong(this);
        // Returns before initViews has bound the views (playerTitle still null) or when nothing is
        // current, leaving the old text in place.
        if (song == null || playerTitle == null)
            return;
        playerTitle.setText(song.getName());
        playerArtist.setText(song.getArtist());
        playButton.setText(PlaybackPrefs.getSavedPlaying(this) ? R.string.pause : R.string.play);
        favouriteButton.setText(PlaybackState.isFavourite(this, song) ? R.string.unfavourite : R.string.favourite);
    }

    /** Plays the song: the queue's copy of it, or the song added at the queue's end. */
    public void playSong(Song song) {
        // Finds the first queued song with the same source id. Example: with three queued songs
        // and a match at index 1, the loop stops there; with no match the song is appended and
        // index becomes 3.
        int index = -1;
        for (int i = 0; i < PlaybackState.queue.size() && index < 0; i++) {
            if (PlaybackState.queue.get(i).getSourceId().equals(song.getSourceId()))
                index = i;
        }
        if (index < 0) {
            PlaybackState.queue.add(song);
            index = PlaybackState.queue.size() - 1;
        }
        // The chosen index goes to PlaybackPrefs before startPlayback, which is given only the
        // context.
        PlaybackPrefs.saveIndex(this, index);
        PlaybackState.startPlayback(this);
        showPlayer();
        updatePlayerUi();
    }

    public void showSongActions(Song song) {
        new SongActionDialog(this, song).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(playerReceiver, new IntentFilter(MusicService.PLAYER_CHANGED));
        updatePlayerUi();
        refreshList();
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, pairing with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerReceiver);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first folds an expanded or anchored panel down to COLLAPSED; only a collapsed,
        // hidden or unbound panel lets the screen close.
        if (slidingPanel != null && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }
}
