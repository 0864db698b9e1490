/*
 * Shows a list of SongActionAdapter's actions for one song and runs the tapped one after closing.
 * Add to Queue appends to PlaybackState's queue and saves it. The three sound actions set a system
 * default through RingtoneManager, and Add to Playlist opens CreatePlaylistDialog. Download copies
 * the song from its path URL into the public Music folder on a background task. It then records
 * the song in SongDao as an offline copy. Results are reported through Toaster.
 */
package com.melrozo.carnowcarnowmyanmarlove.dialog;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melrozo.carnowcarnowmyanmarlove.adapter.SongActionAdapter;
import com.melrozo.carnowcarnowmyanmarlove.db.SongDao;
import com.melrozo.carnowcarnowmyanmarlove.model.Song;
import com.melrozo.carnowcarnowmyanmarlove.util.PlaybackState;
import com.melrozo.carnowcarnowmyanmarlove.util.Toaster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Shows SongActionAdapter's actions for one song and runs the tapped one. The action is the
 * title that the adapter bound to the row, so it follows the adapter's own choice of actions.
 */
public class SongActionDialog extends Dialog implements AdapterView.OnItemClickListener {
    private final Context context;
    private final Song song;

    public SongActionDialog(Context context, Song song) {
        super(context);
        this.context = context;
        this.song = song;
        // requestWindowFeature must come before setContentView, as a window's features can't be
        // requested once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView list = new ListView(context);
        list.setAdapter(new SongActionAdapter(context, song));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's title text is matched against the literal labels below, so a row whose label
        // has no branch here only closes the dialog.
        String action = ((SongActionAdapter.ActionHolder) view.getTag()).title.getText().toString();
        // Dismissed first, so each action runs with this dialog gone, including the playlist
        // dialog it may open.
        dismiss();
        if (action.equals("Add to Queue")) {
            // Appended even if the song is already queued; savePlaybackQueue persists the new
            // queue.
            PlaybackState.queue.add(song);
            PlaybackState.savePlaybackQueue(context);
            Toaster.getInstance(context).show("Added to queue");
        } else if (action.equals("Set as default Ringtone")) {
            setDefaultSound(RingtoneManager.TYPE_RINGTONE);
        } else if (action.equals("Set as Alarm")) {
            setDefaultSound(RingtoneManager.TYPE_ALARM);
        } else if (action.equals("Set as Notification")) {
            setDefaultSound(RingtoneManager.TYPE_NOTIFICATION);
        } else if (action.equals("Download")) {
            download();
        } else if (action.equals("Add to Playlist")) {
            new CreatePlaylistDialog(context, song).show();
        }
    }

    private void setDefaultSound(int type) {
        // From API 23, writing a default sound needs the write-settings grant; without it nothing
        // changes and a toast says so.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(context)) {
            Toaster.getInstance(context).show("Allow the app to modify system settings first");
            return;
        }
        // The device's music has its MediaStore id; a download is known by its file.
        Uri uri = song.getSongId() > 0
                ? ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getSongId())
                : Uri.fromFile(new File(song.getPath()));
        RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
        Toaster.getInstance(context).show("Done");
    }

    /** Fetches the online song into the device's music folder and stores it as offline. */
    private void download() {
        // Example: a song named "Love: Me" becomes "Love_ Me-" followed by its path's hashCode, so
        // same-named songs with different paths get different files.
        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                song.getName().replaceAll("[^\\w .-]", "_") + "-" + song.getPath().hashCode());
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    file.getParentFile().mkdirs();
                    InputStream in = new URL(song.getPath()).openStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream; any return not above 0 ends the
                    // loop.
                    for (int n; (n = in.read(buffer)) > 0; )
                        out.write(buffer, 0, n);
                    out.close();
                    in.close();
                    return true;
                } catch (Exception e) {
                    // Any network or file exception gives false, which onPostExecute turns into
                    // the failure toast.
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                if (done) {
                    // The song now points at the local file and is flagged offline before it is
                    // saved, so setDefaultSound later finds it by this path.
                    song.setPath(file.getAbsolutePath());
                    song.setOffline(true);
                    SongDao.getInstance(context).saveSong(song);
                }
                Toaster.getInstance(context).show(done ? "Download done" : "Download failed");
            }
        }.execute();
    }
}
