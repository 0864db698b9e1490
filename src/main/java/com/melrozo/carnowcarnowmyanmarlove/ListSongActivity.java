/*
 * Shows the songs of one device album under the player panel. The songs are loaded once through
 * LocalMusicLoader, using the album id from the extras.
 */
package com.melrozo.carnowcarnowmyanmarlove;

import android.os.Bundle;

import com.melrozo.carnowcarnowmyanmarlove.adapter.SongRowAdapter;
import com.melrozo.carnowcarnowmyanmarlove.service.LocalMusicLoader;

/** The songs of one of the device's albums, from AlbumAdapter's ALBUM_ID, ALBUM, ARTIST and TRACK. */
public class ListSongActivity extends BaseActivity {
    private SongRowAdapter songAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_songs);
        Bundle args = getIntent().getExtras();
        // The extras must be present: ALBUM names the screen, and ARTIST and TRACK fill the tracks
        // subtitle.
        setupActionBar(args.getString("ALBUM")).setSubtitle(getString(R.string.tracks, args.getString("ARTIST"), args.getInt("TRACK")));
        // ALBUM_ID is read as a long, and a missing key gives 0.
        songAdapter = showSongs(LocalMusicLoader.getAlbumSongs(this, args.getLong("ALBUM_ID")));
        initViews();
    }

    @Override
    protected void refreshList() {
        super.refreshList();
        songAdapter.notifyDataSetChanged();
    }
}
