/*
 * Lists the favourite or the history songs from SongDao under the player panel. The boolean TYPE
 * extra picks the list, and a missing extra means history.
 */
package com.melrozo.carnowcarnowmyanmarlove;

import android.os.Bundle;

import com.melrozo.carnowcarnowmyanmarlove.adapter.SongRowAdapter;
import com.melrozo.carnowcarnowmyanmarlove.db.SongDao;

/** The stored songs: the favourites when the TYPE extra is true, else the history, newest first. */
public class FavouriteActivity extends BaseActivity {
    private SongRowAdapter songAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_songs);
        boolean favourites = getIntent().getBooleanExtra("TYPE", false);
        setupActionBar(getString(favourites ? R.string.favourites : R.string.history));
        SongDao songDao = SongDao.getInstance(this);
        // The list is read once here; refreshList only redraws these rows, for example to update
        // the current song's bold title.
        songAdapter = showSongs(favourites ? songDao.getFavourites() : songDao.getHistory());
        initViews();
    }

    @Override
    protected void refreshList() {
        super.refreshList();
        songAdapter.notifyDataSetChanged();
    }
}
