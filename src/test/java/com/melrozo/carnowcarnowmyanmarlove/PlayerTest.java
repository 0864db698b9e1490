package com.melrozo.carnowcarnowmyanmarlove;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melrozo.carnowcarnowmyanmarlove.db.LocalSongDao;
import com.melrozo.carnowcarnowmyanmarlove.db.PlaylistDao;
import com.melrozo.carnowcarnowmyanmarlove.db.SongDao;
import com.melrozo.carnowcarnowmyanmarlove.dialog.CreatePlaylistDialog;
import com.melrozo.carnowcarnowmyanmarlove.dialog.SleepTimerDialog;
import com.melrozo.carnowcarnowmyanmarlove.model.Song;
import com.melrozo.carnowcarnowmyanmarlove.service.MusicService;
import com.melrozo.carnowcarnowmyanmarlove.util.PlaybackPrefs;
import com.melrozo.carnowcarnowmyanmarlove.util.PlaybackState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private Application app;
    private ServiceController<MusicService> service;
    private List<Song> songs;
    private long playlistId;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        app = RuntimeEnvironment.getApplication();
        playlistId = PlaylistDao.getInstance(app).addPlaylist("Road");
        songs = new ArrayList<>();
        for (String name : new String[]{"Alpha", "Bravo", "Charlie"}) {
            Song song = new Song();
            song.setName(name);
            song.setArtist("Band");
            song.setPath("/music/" + name + ".mp3");
            song.setOffline(true);
            song.setPlaylistId((int) playlistId);
            LocalSongDao.getInstance(app).addLocalSong(song, (int) playlistId);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
            songs.add(song);
        }
    }

    /** The host's part: hands each started service intent to the one MusicService. */
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null)
                service = Robolectric.buildService(MusicService.class).create();
            service.withIntent(intent).startCommand(0, 0);
        }
        shadowOf(getMainLooper()).idle();
    }

    private ListLocalSongActivity openPlaylist() {
        Intent intent = new Intent(app, ListLocalSongActivity.class).putExtra("ITEM_ID", playlistId + "").putExtra("NAME", "Road");
        ListLocalSongActivity activity = Robolectric.buildActivity(ListLocalSongActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private View row(BaseActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String panelTitle(BaseActivity activity) {
        return ((TextView) activity.findViewById(R.id.playerTitle)).getText().toString();
    }

    private ShadowMediaPlayer.State playerState() throws Exception {
        Field f = MusicService.class.getDeclaredField("player");
        f.setAccessible(true);
        return shadowOf((MediaPlayer) f.get(service.get())).getState();
    }

    @Test
    public void playAllShufflesFromARandomSong() throws Exception {
        ListLocalSongActivity activity = openPlaylist();
        activity.findViewById(R.id.fab).performClick();
        runServices();
        assertTrue(PlaybackPrefs.getShuffle(app));
        assertEquals(3, PlaybackState.queue.size());
        Song current = PlaybackState.getCurrentSong(app);
        assertTrue(PlaybackState.isCurrentSong(current));
        assertEquals(current.getName(), panelTitle(activity));
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());

        // An empty playlist: the button does nothing.
        playlistId = PlaylistDao.getInstance(app).addPlaylist("Empty");
        openPlaylist().findViewById(R.id.fab).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(3, PlaybackState.queue.size());
    }

    @Test
    public void tappingARowQueuesTheListAndPlaysIt() throws Exception {
        ListLocalSongActivity activity = openPlaylist();
        row(activity, 1).performClick();
        runServices();
        assertEquals(1, PlaybackPrefs.getSavedIndex(app));
        assertEquals("Bravo", PlaybackState.current.getName());
        assertEquals("Bravo", panelTitle(activity));
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());

        // The current song again, while it plays: nothing changes.
        row(activity, 1).performClick();
        assertNull(shadowOf(app).getNextStartedService());

        // Paused, a tap on it starts it again.
        activity.findViewById(R.id.playerPlay).performClick();
        runServices();
        assertEquals(ShadowMediaPlayer.State.PAUSED, playerState());
        row(activity, 1).performClick();
        runServices();
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
    }

    @Test
    public void moreButtonPlaysThatSong() throws Exception {
        ListLocalSongActivity activity = openPlaylist();
        row(activity, 2).findViewById(R.id.more).performClick();
        runServices();
        assertEquals("Charlie", PlaybackState.current.getName());
        assertEquals("Charlie", panelTitle(activity));
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
    }

    @Test
    public void theQueueOutlivesARestart() throws Exception {
        row(openPlaylist(), 2).performClick();
        runServices();
        service.destroy();
        service = null;
        PlaybackState.queue.clear();
        PlaybackState.current = null;

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Charlie", panelTitle(activity));
        activity.findViewById(R.id.playerPlay).performClick();
        runServices();
        assertEquals("Charlie", PlaybackState.current.getName());
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
    }

    @Test
    public void panelControlsTheSongAndHistoryListsThePlayed() throws Exception {
        ListLocalSongActivity activity = openPlaylist();
        row(activity, 0).performClick();
        runServices();
        TextView play = (TextView) activity.findViewById(R.id.playerPlay);
        assertEquals("Pause", play.getText().toString());

        play.performClick();
        runServices();
        assertEquals(ShadowMediaPlayer.State.PAUSED, playerState());
        assertEquals("Play", play.getText().toString());
        play.performClick();
        runServices();
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());

        activity.findViewById(R.id.playerNext).performClick();
        runServices();
        assertEquals("Bravo", panelTitle(activity));

        activity.findViewById(R.id.playerFavourite).performClick();
        assertEquals("Bravo", SongDao.getInstance(app).getFavourites().get(0).getName());
        assertEquals("Unfavourite", ((TextView) activity.findViewById(R.id.playerFavourite)).getText().toString());

        // The song ends: the next one starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("Charlie", PlaybackState.current.getName());
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());

        List<Song> history = SongDao.getInstance(app).getHistory();
        assertEquals(3, history.size());
        assertEquals("Charlie", history.get(0).getName());
        assertTrue(history.get(1).isFavourite());
        // With shuffle on, next leaves the queue order.
        PlaybackPrefs.setShuffle(app, true);
        int inOrder = 0;
        for (int i = 0; i < 30; i++) {
            int before = PlaybackPrefs.getSavedIndex(app);
            activity.findViewById(R.id.playerNext).performClick();
            runServices();
            if (PlaybackPrefs.getSavedIndex(app) == (before + 1) % 3)
                inOrder++;
        }
        assertTrue(inOrder < 30);
        PlaybackPrefs.setShuffle(app, false);

        // A replayed song moves to the top.
        row(activity, 0).performClick();
        runServices();
        assertEquals("Alpha", SongDao.getInstance(app).getHistory().get(0).getName());
    }

    @Test
    public void sleepTimerPausesPlaybackWhenItsAlarmFires() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.playSong(songs.get(0));
        runServices();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        SleepTimerDialog dialog = openTimer(activity);
        setTimer(dialog, "0", "0");
        assertEquals(app.getString(R.string.msg_check_time), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(alarms.peekNextScheduledAlarm());

        long now = System.currentTimeMillis();
        setTimer(dialog, "1", "30");
        assertFalse(dialog.isShowing());
        long trigger = alarms.peekNextScheduledAlarm().triggerAtTime;
        assertTrue(Math.abs(trigger - now - 90 * 60000L) < 5000);

        // Two minutes later (the stored start moved back) the reopened dialog shows 1 h 28 min left, locked.
        PlaybackPrefs.setTimerStart(app, PlaybackPrefs.getTimerStart(app) - 120);
        dialog = openTimer(activity);
        EditText hours = (EditText) dialog.findViewById(R.id.myEditTextHours);
        assertEquals("1", hours.getText().toString());
        assertEquals("28", ((EditText) dialog.findViewById(R.id.myEditTextMinutes)).getText().toString());
        assertFalse(hours.isEnabled());
        dialog.findViewById(R.id.myButtonReset).performClick();
        assertNull(alarms.peekNextScheduledAlarm());
        assertTrue(hours.isEnabled());
        assertEquals("0", hours.getText().toString());

        setTimer(dialog, "0", "1");
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, playerState());
        assertEquals("Play", ((TextView) activity.findViewById(R.id.playerPlay)).getText().toString());
    }

    private SleepTimerDialog openTimer(MainActivity activity) {
        activity.findViewById(R.id.llSleepTime).performClick();
        shadowOf(getMainLooper()).idle();
        return (SleepTimerDialog) ShadowDialog.getLatestDialog();
    }

    private void setTimer(SleepTimerDialog dialog, String hours, String minutes) {
        ((EditText) dialog.findViewById(R.id.myEditTextHours)).setText(hours);
        ((EditText) dialog.findViewById(R.id.myEditTextMinutes)).setText(minutes);
        dialog.findViewById(R.id.myButtonStart).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void songActionsEachGiveTheirResult() throws Exception {
        ListLocalSongActivity activity = openPlaylist();
        row(activity, 0).performClick();
        runServices();

        // The panel's More shows the current song's actions, which offer no "Add to Queue".
        assertEquals("[Set as default Ringtone, Set as Alarm, Set as Notification, Add to Playlist]", actions(activity, null).toString());
        assertEquals("[Add to Queue, Set as default Ringtone, Set as Alarm, Set as Notification, Add to Playlist]", actions(activity, songs.get(1)).toString());

        runAction(activity, songs.get(1), "Add to Queue");
        assertEquals(4, PlaybackState.queue.size());
        assertEquals("Bravo", PlaybackState.queue.get(3).getName());

        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION};
        String[] names = {"Set as default Ringtone", "Set as Alarm", "Set as Notification"};
        songs.get(2).setSongId(42);
        for (int i = 0; i < 3; i++) {
            runAction(activity, songs.get(2), names[i]);
            assertEquals("content://media/external/audio/media/42", RingtoneManager.getActualDefaultRingtoneUri(app, types[i]).toString());
        }

        runAction(activity, songs.get(1), "Add to Playlist");
        assertTrue(ShadowDialog.getLatestDialog() instanceof CreatePlaylistDialog);

        // An online song that may be downloaded: its file lands in the music folder, stored offline.
        File source = File.createTempFile("song", ".wav");
        Files.write(source.toPath(), new byte[4000]);
        Song online = new Song();
        online.setName("Online");
        online.setPath(source.toURI().toString());
        online.setDownloadable(1);
        assertEquals("[Add to Queue, Download, Add to Playlist]", actions(activity, online).toString());
        runAction(activity, online, "Download");
        for (int i = 0; i < 250 && SongDao.getInstance(app).getSongByPath(online.getPath()) == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        Song stored = SongDao.getInstance(app).getSongByPath(online.getPath());
        assertTrue(stored.isOffline());
        assertEquals(4000, new File(stored.getPath()).length());
    }

    private List<String> actions(BaseActivity activity, Song song) {
        ListView list = showActions(activity, song);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(title(list, i));
        ShadowDialog.getLatestDialog().dismiss();
        return titles;
    }

    private ListView showActions(BaseActivity activity, Song song) {
        if (song == null)
            activity.findViewById(R.id.playerMore).performClick();
        else
            activity.showSongActions(song);
        shadowOf(getMainLooper()).idle();
        return (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    private String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.myTextViewTitle)).getText().toString();
    }

    private void runAction(BaseActivity activity, Song song, String action) {
        ListView list = showActions(activity, song);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title(list, i).equals(action))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        shadowOf(getMainLooper()).idle();
    }
}
