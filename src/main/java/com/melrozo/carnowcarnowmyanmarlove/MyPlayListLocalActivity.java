/*
 * Hosts PlaylistFragment in the container view, under a toolbar titled menu_my_playlist.
 */
package com.melrozo.carnowcarnowmyanmarlove;

import android.os.Bundle;

import com.melrozo.carnowcarnowmyanmarlove.fragment.PlaylistFragment;

/** The local playlists (PlaylistFragment). */
public class MyPlayListLocalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_local);
        setupActionBar(getString(R.string.menu_my_playlist));
        // Only a fresh start adds the fragment; after a recreation the FragmentManager restores
        // the old one, so none is added twice.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, new PlaylistFragment()).commit();
    }
}
