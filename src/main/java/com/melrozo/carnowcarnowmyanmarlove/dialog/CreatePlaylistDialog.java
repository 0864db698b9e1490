/*
 * Shows a non-cancelable dialog where the user either types a name to create a new playlist
 * holding the given song or picks an existing playlist from a list. The constructor inflates the
 * layout and fetches both DAO singletons before building the views, because setupViews reads the
 * playlists through playlistStore. Creating a playlist writes the playlist row, then the song
 * under the new id, then the playlist thumbnail, and closes the dialog.
 */
package com.melrozo.carnowcarnowmyanmarlove.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.melrozo.carnowcarnowmyanmarlove.R;
import com.melrozo.carnowcarnowmyanmarlove.adapter.PlaylistPickerAdapter;
import com.melrozo.carnowcarnowmyanmarlove.componentui.GridSpacingItemDecoration;
import com.melrozo.carnowcarnowmyanmarlove.db.LocalSongDao;
import com.melrozo.carnowcarnowmyanmarlove.db.PlaylistDao;
import com.melrozo.carnowcarnowmyanmarlove.model.Playlist;
import com.melrozo.carnowcarnowmyanmarlove.model.Song;
import com.melrozo.carnowcarnowmyanmarlove.util.DensityUtils;
import com.melrozo.carnowcarnowmyanmarlove.util.Toaster;

import java.util.ArrayList;

public class CreatePlaylistDialog extends Dialog implements View.OnClickListener {
    PlaylistDao playlistStore;
    LocalSongDao trackStore;
    Song track;
    PlaylistPickerAdapter adapter;
    ArrayList<Playlist> playlists;
    private Context context;
    private EditText nameInput;
    private RecyclerView recyclerView;

    public CreatePlaylistDialog(Context context, Song track) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_create_playlist);
        setCancelable(false);

        this.track = track;

        playlistStore = PlaylistDao.getInstance(context);
        trackStore = LocalSongDao.getInstance(context);

        setupViews();
    }

    /**
     * setCancelable(false) leaves the base back handling without effect, so the dialog is closed
     * explicitly here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    private void setupViews() {
        nameInput = findViewById(R.id.playlistName);
        findViewById(R.id.myButtonCreate).setOnClickListener(this);
        findViewById(R.id.myButtonCancel).setOnClickListener(this);

        //fill in recyclerview
        playlists = playlistStore.getPlaylists();
        // Each playlist's songCount is filled in before the adapter sees the list; the id is a
        // string parsed to int, so a non-numeric id throws NumberFormatException and the dialog
        // fails to build.
        for (Playlist playlist : playlists) {
            playlist.songCount = trackStore.getLocalSongs(Integer.parseInt(playlist.id)).size();
        }

        // Besides the playlists, the adapter receives the song and this dialog as its click
        // listener.
        adapter = new PlaylistPickerAdapter(context, playlists, track,this);
        recyclerView = findViewById(R.id.my_recycler_view);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, DensityUtils.dpToPx(context, 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.myButtonCreate:
                createPlaylist(nameInput.getText().toString());
                break;

            case R.id.myButtonCancel:
                dismiss();
                break;
        }
    }

    private void createPlaylist(String name) {
        // Only a zero-length name is refused, and the dialog stays open; a name of only spaces
        // passes.
        if (name.isEmpty()) {
            Toaster.getInstance(context).show("Enter Playlist Name");
        } else {
            // The new row id comes back as a long and is narrowed to int for the song and the song
            // store, while updateSongThumb takes the long; the song must carry the id before
            // addLocalSong stores it.
            long playlistId = playlistStore.addPlaylist(name);
            track.setPlaylistId((int) playlistId);
            trackStore.addLocalSong(track, (int) playlistId);
            playlistStore.updateSongThumb(playlistId, track.getThumb());
            Toaster.getInstance(context).show("Add done");
            dismiss();
        }
    }
}
