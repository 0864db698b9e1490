/*
 * Robolectric tests that drive the library screens end to end. A fake MediaStore provider supplies
 * device songs and albums, DAOs are seeded directly, and the assertions read rendered RecyclerView
 * rows, toasts and started intents. Helpers build the next started activity, wait for fragment
 * AsyncTasks, read row texts and fire ItemTouchHelper swipes through reflection. reset runs before
 * each test, so every test gets fresh singletons and an empty device.
 */
package com.melrozo.carnowcarnowmyanmarlove;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melrozo.carnowcarnowmyanmarlove.db.LocalSongDao;
import com.melrozo.carnowcarnowmyanmarlove.db.PlaylistDao;
import com.melrozo.carnowcarnowmyanmarlove.db.SongDao;
import com.melrozo.carnowcarnowmyanmarlove.dialog.CreatePlaylistDialog;
import com.melrozo.carnowcarnowmyanmarlove.fragment.FavoriteFragment;
import com.melrozo.carnowcarnowmyanmarlove.fragment.music.MusicListFragment;
import com.melrozo.carnowcarnowmyanmarlove.fragment.music.OfflineMusicFragment;
import com.melrozo.carnowcarnowmyanmarlove.model.Playlist;
import com.melrozo.carnowcarnowmyanmarlove.model.Song;
import com.melrozo.carnowcarnowmyanmarlove.service.MusicService;
import com.melrozo.carnowcarnowmyanmarlove.util.PlaybackState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The library jobs of issue 4, each run from MainActivity and its menu. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    // Job 1: a new playlist from CreatePlaylistDialog holds the song and takes its thumb as cover.
    @Test
    public void createPlaylistWithSong() {
        MainActivity main = start().get();
        CreatePlaylistDialog dialog = new CreatePlaylistDialog(main, song("Rain", "/m/rain.mp3"));
        dialog.show();
        // The first click, with an empty name, must toast, keep the dialog open and create no
        // playlist.
        dialog.findViewById(R.id.myButtonCreate).performClick();
        assertTrue(ShadowToast.showedToast("Enter Playlist Name"));
        assertTrue(dialog.isShowing());
        assertTrue(PlaylistDao.getInstance(main).getPlaylists().isEmpty());

        ((EditText) dialog.findViewById(R.id.playlistName)).setText("Road");
        dialog.findViewById(R.id.myButtonCreate).performClick();
        assertEquals("Add done", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        Playlist road = PlaylistDao.getInstance(main).getPlaylists().get(0);
        assertEquals("Road", road.name);
        // The cover is the song's thumb, which the song helper sets to "thumb:" plus the path.
        assertEquals("thumb:/m/rain.mp3", road.thumb);
        // Playlist.id is a String, so it is parsed into the int that LocalSongDao takes.
        assertEquals(Arrays.asList("/m/rain.mp3"), paths(LocalSongDao.getInstance(main).getLocalSongs(Integer.parseInt(road.id))));
    }

    // Job 2: picking an existing playlist in the dialog adds the song to it once.
    @Test
    public void addSongToExistingPlaylist() {
        MainActivity main = start().get();
        int road = (int) PlaylistDao.getInstance(main).addPlaylist("Road");
        int home = (int) PlaylistDao.getInstance(main).addPlaylist("Home");
        // The same song is added twice through the dialog; the final assert shows Home still holds
        // it only once.
        for (int i = 0; i < 2; i++) {
            // The quote in both name and path checks that it survives storage and lookup.
            CreatePlaylistDialog dialog = new CreatePlaylistDialog(main, song("Sun's Up", "/m/sun's up.mp3"));
            dialog.show();
            // Idling lets the dialog's list lay out, so its view holders exist.
            shadowOf(getMainLooper()).idle();
            RecyclerView list = (RecyclerView) dialog.findViewById(R.id.my_recycler_view);
            // Position 1 is Home, the second playlist created; the click goes to the title's
            // parent row, where the handler sits.
            TextView row = (TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.myTextViewTitle);
            assertEquals("Home", row.getText().toString());
            ((View) row.getParent()).performClick();
            assertEquals("Add done", ShadowToast.getTextOfLatestToast());
            assertFalse(dialog.isShowing());
        }
        assertEquals(Arrays.asList("/m/sun's up.mp3"), paths(LocalSongDao.getInstance(main).getLocalSongs(home)));
        assertTrue(LocalSongDao.getInstance(main).getLocalSongs(road).isEmpty());
        // get(1) is Home, whose cover became this song's thumb when the song was added.
        assertEquals("thumb:/m/sun's up.mp3", PlaylistDao.getInstance(main).getPlaylists().get(1).thumb);

        // The song lands in the list it is added to, even when it still carries another list's id.
        LocalSongDao.getInstance(main).addLocalSong(song("Rain", "/m/rain.mp3", home), road);
        assertEquals(Arrays.asList("/m/rain.mp3"), paths(LocalSongDao.getInstance(main).getLocalSongs(road)));
    }

    // Job 3: My Playlist lists the playlists with their song counts; a left swipe deletes one.
    @Test
    public void myPlaylistListsAndDeletes() {
        ActivityController<MainActivity> main = start();
        open(main.get(), R.id.llMyPlaylist, MyPlayListLocalActivity.class);
        // With no playlists, the screen toasts instead of showing rows.
        assertTrue(ShadowToast.showedToast("No Play List"));

        int road = (int) PlaylistDao.getInstance(main.get()).addPlaylist("Road");
        PlaylistDao.getInstance(main.get()).addPlaylist("Home");
        LocalSongDao.getInstance(main.get()).addLocalSong(song("Rain", "/m/rain.mp3", road), road);
        LocalSongDao.getInstance(main.get()).addLocalSong(song("Sun", "/m/sun.mp3", road), road);
        // The screen is opened again so that it loads the two new playlists.
        RecyclerView list = list(open(main.get(), R.id.llMyPlaylist, MyPlayListLocalActivity.class));
        // Rows read as title plus description: Road has two songs, Home none.
        assertEquals(Arrays.asList("Road 2", "Home 0"), rows(list, R.id.title, R.id.description));

        // Swiping row 0 must remove Road from the adapter and from the database.
        swipe(list, 0);
        assertEquals(Arrays.asList("Home 0"), rows(list, R.id.title, R.id.description));
        assertEquals("Home", PlaylistDao.getInstance(main.get()).getPlaylists().get(0).name);
        assertEquals(1, PlaylistDao.getInstance(main.get()).getPlaylists().size());
    }

    // Job 4: a playlist opened from My Playlist lists its songs; a left swipe takes one out of it only.
    @Test
    public void playlistSongsAndSwipe() {
        ActivityController<MainActivity> main = start();
        int road = (int) PlaylistDao.getInstance(main.get()).addPlaylist("Road");
        int home = (int) PlaylistDao.getInstance(main.get()).addPlaylist("Home");
        for (int id : new int[]{road, home}) {
            LocalSongDao.getInstance(main.get()).addLocalSong(song("Rain", "/m/rain.mp3", id), id);
            LocalSongDao.getInstance(main.get()).addLocalSong(song("Sun", "/m/sun.mp3", id), id);
        }
        RecyclerView playlists = list(open(main.get(), R.id.llMyPlaylist, MyPlayListLocalActivity.class));
        // Clicking the first playlist starts a screen, which is built from the recorded intent.
        playlists.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity screen = build(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(screen instanceof ListLocalSongActivity);
        RecyclerView songs = list(screen);
        // -1 reads the artist view, which the song helper fills with the path's folder, hence /m/.
        assertEquals(Arrays.asList("Rain /m/", "Sun /m/"), rows(songs, R.id.title, -1));

        swipe(songs, 0);
        assertEquals(Arrays.asList("Sun /m/"), rows(songs, R.id.title, -1));
        assertEquals(Arrays.asList("/m/sun.mp3"), paths(LocalSongDao.getInstance(screen).getLocalSongs(road)));
        // Home still has both songs: removal is per playlist, not by path.
        assertEquals(Arrays.asList("/m/rain.mp3", "/m/sun.mp3"), paths(LocalSongDao.getInstance(screen).getLocalSongs(home)));

        // Started without extras, the screen only closes.
        ActivityController<ListLocalSongActivity> bare = Robolectric.buildActivity(ListLocalSongActivity.class).create();
        assertTrue(bare.get().isFinishing());
        bare.destroy();
    }

    // Job 5: a favourite set in My Music shows on the main screen; a left swipe there takes it off.
    @Test
    public void favouritesFromMyMusic() {
        // One device song; the columns are id, title, artist, path, duration and album id.
        Device.songs = new String[][]{{"1", "Rain", "Ann", "/m/rain.mp3", "1000", "7"}};
        ActivityController<MainActivity> main = start();
        Song online = song("Wave", "http://x/wave.mp3");
        online.setFavourite(true);
        // An online song is stored as a favourite before the screens load.
        SongDao.getInstance(main.get()).saveSong(online);
        MyMusicActivity myMusic = (MyMusicActivity) open(main.get(), R.id.llMyMusic, MyMusicActivity.class);
        // Main is stopped so that the resume below reloads its favourites.
        main.pause().stop();
        // Waits until MusicListFragment shows its one device song.
        RecyclerView songs = fragmentList(myMusic, MusicListFragment.class, 1);
        // Clicking the row's favourite view favourites the device song.
        songs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favourite).performClick();
        main.restart().resume();
        shadowOf(getMainLooper()).idle();

        RecyclerView favourites = fragmentList(main.get(), FavoriteFragment.class, -1);
        // Both the stored online favourite and the device song favourited in My Music appear.
        assertEquals(Arrays.asList("Wave http://x/", "Rain Ann"), rows(favourites, R.id.title, -1));
        swipe(favourites, 0);
        // Each swipe removes row 0, so two swipes empty the list.
        swipe(favourites, 0);
        assertEquals(0, favourites.getAdapter().getItemCount());
        Song stored = SongDao.getInstance(main.get()).getSongByPath("http://x/wave.mp3");
        // The online song keeps its row with the favourite cleared, while the device song's row is
        // gone entirely.
        assertFalse(stored.isFavourite());
        assertNull(SongDao.getInstance(main.get()).getSongByPath("/m/rain.mp3"));
    }

    // Job 6: History lists the songs that the player played, newest first.
    @Test
    public void historyNewestFirst() {
        ActivityController<MainActivity> main = start();
        // The service is built directly and fed the intents that the activity starts, since
        // Robolectric only records started services.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        Song favourite = song("Sun", "/m/sun.mp3");
        favourite.setFavourite(true);
        // Sun is a stored favourite that is never played, so it must not appear in history.
        SongDao.getInstance(main.get()).saveSong(favourite);
        for (String name : new String[]{"Rain", "Wave"}) {
            String path = "/m/" + name + ".mp3";
            // Registers fake media so that ShadowMediaPlayer can prepare this path: 1000 ms long,
            // with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
            main.get().playSong(song(name, path));
            // Drains every service intent that the activity started, idling after each so that
            // onPrepared runs and history is written.
            for (Intent started; (started = shadowOf(main.get()).getNextStartedService()) != null; idle())
                service.onStartCommand(started, 0, 1);
        }
        Activity history = open(main.get(), R.id.llHistory, FavouriteActivity.class);
        // Wave played last, so it comes first.
        assertEquals(Arrays.asList("Wave /m/", "Rain /m/"), rows(list(history), R.id.title, -1));
    }

    // Job 7: My Music lists the device's songs and albums, an album opens its songs, and an empty
    // device shows the message.
    @Test
    public void myMusicSongsAndAlbums() {
        // Rain and Sun are in album 7 and Wave in album 8; the last column is what Device filters
        // on for the album query.
        Device.songs = new String[][]{{"1", "Rain", "Ann", "/m/rain.mp3", "1000", "7"},
                {"2", "Sun", "Ann", "/m/sun.mp3", "2000", "7"}, {"3", "Wave", "Bo", "/m/wave.mp3", "3000", "8"}};
        // Album rows are id, name, artist and track count.
        Device.albums = new String[][]{{"7", "Skies", "Ann", "2"}, {"8", "Seas", "Bo", "1"}};
        ActivityController<MainActivity> main = start();
        MyMusicActivity myMusic = (MyMusicActivity) open(main.get(), R.id.llMyMusic, MyMusicActivity.class);
        assertEquals(Arrays.asList("Rain Ann", "Sun Ann", "Wave Bo"), rows(fragmentList(myMusic, MusicListFragment.class, 3), R.id.title, -1));
        RecyclerView albums = fragmentList(myMusic, OfflineMusicFragment.class, 2);
        // The description shows each album's track count.
        assertEquals(Arrays.asList("Skies 2 Tracks", "Seas 1 Tracks"), rows(albums, R.id.title, R.id.description));

        // Opening Skies must start ListSongActivity listing only album 7's songs.
        albums.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity album = build(shadowOf(myMusic).getNextStartedActivity());
        assertTrue(album instanceof ListSongActivity);
        assertEquals(Arrays.asList("Rain Ann", "Sun Ann"), rows(list(album), R.id.title, -1));

        // The device is emptied to check the empty-list toast.
        Device.songs = Device.albums = new String[0][];
        MyMusicActivity empty = (MyMusicActivity) open(main.get(), R.id.llMyMusic, MyMusicActivity.class);
        fragmentList(empty, MusicListFragment.class, 0);
        assertTrue(ShadowToast.showedToast(empty.getString(R.string.empty_list)));

        // Left before the device answers, My Music drops its loads and can be freed.
        List<Runnable> loads = new ArrayList<>();
        // AsyncTasks are captured instead of run, so the activity can be destroyed before any load
        // finishes.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        main.get().findViewById(R.id.llMyMusic).performClick();
        ActivityController<MyMusicActivity> left = Robolectric.buildActivity(MyMusicActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        idle();
        // Two loads were queued and none has run yet.
        assertEquals(2, loads.size());
        WeakReference<MyMusicActivity> gone = new WeakReference<>(left.get());
        left.pause().stop().destroy();
        // Drops the local reference, leaving the weak reference as the test's only hold on the
        // activity.
        left = null;
        // The toast count before the late loads run; it must not grow.
        int toasts = ShadowToast.shownToastCount();
        for (Runnable load : loads)
            load.run();
        loads.clear();
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        // GC is retried up to 20 times, since a single call may not collect the activity.
        for (int i = 0; i < 20 && gone.get() != null; i++)
            System.gc();
        assertNull(gone.get());
    }

    // Job 8: Share sends the text with the app's URL; Report's send hands the message to mail.
    @Test
    public void shareAndReport() {
        MainActivity main = start().get();
        main.findViewById(R.id.llShare).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(main.getString(R.string.share)));
        // The shared URL is the application URL string followed by the package name.
        assertTrue(text, text.contains(main.getString(R.string.application_url) + main.getPackageName()));

        Activity feedback = open(main, R.id.llReport, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedbackMessage)).setText("The list is empty");
        feedback.findViewById(R.id.feedbackSend).performClick();
        // Feedback also goes through a chooser, whose inner intent is the mailto.
        Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + main.getString(R.string.feedback_email), mail.getDataString());
        assertEquals("The list is empty", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---- helpers ----

    /** The device's music (MediaStore), in the columns and order that LocalMusicLoader asks for. */
    public static class Device extends ContentProvider {
        /**
         * Set by each test; reset empties both.
         */
        static String[][] songs = new String[0][], albums = new String[0][];

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the projection's column names, so each row must list its values in
            // that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The URI path tells albums from audio media; args is non-null only for the
            // album-songs query, and then a row's sixth value, the album id, must equal the bound
            // id.
            for (String[] row : uri.getPath().contains("albums") ? albums : songs)
                if (args == null || row[5].equals(args[0]))
                    cursor.addRow(row);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void reset() throws Exception {
        AppState.reset();
        Device.songs = Device.albums = new String[0][];
        // Registers Device under the media authority, so MediaStore's URIs reach it.
        Robolectric.setupContentProvider(Device.class, "media");
    }

    private static ActivityController<MainActivity> start() {
        // setup runs create, start and resume, and the idle afterwards lets posted work finish.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static Song song(String name, String path) {
        return song(name, path, 0);
    }

    private static Song song(String name, String path, int playlistId) {
        Song song = new Song();
        song.setName(name);
        // The artist is the path up to its last slash, so /m/rain.mp3 gives /m/, which the row
        // asserts rely on.
        song.setArtist(path.substring(0, path.lastIndexOf('/') + 1));
        song.setPath(path);
        song.setThumb("thumb:" + path);
        song.setPlaylistId(playlistId);
        return song;
    }

    /** Builds the activity that the intent names, as Android starts it. */
    @SuppressWarnings("unchecked")
    private static Activity build(Intent intent) {
        try {
            // The intent names its class explicitly, and a class that cannot be found fails the
            // test.
            Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the menu entry and builds the activity of class cls that it starts. */
    private static Activity open(MainActivity main, int entry, Class<? extends Activity> cls) {
        main.findViewById(entry).performClick();
        Activity activity = build(shadowOf(main).getNextStartedActivity());
        assertEquals(cls, activity.getClass());
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.my_recycler_view);
    }

    /** The fragment's list, once its AsyncTask has filled it with count rows (-1: no wait). */
    private static RecyclerView fragmentList(android.support.v4.app.FragmentActivity activity, Class<?> cls, int count) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!cls.isInstance(f))
                continue;
            RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.my_recycler_view);
            long end = System.currentTimeMillis() + 5000;
            // Waits until both the adapter and the laid-out children equal count; for 0 it also
            // waits for a toast, since an empty list looks the same before and after loading.
            // After 5 seconds it returns the list anyway, and the caller's asserts then fail.
            while (count >= 0 && (list.getAdapter().getItemCount() != count || list.getChildCount() != count
                    || (count == 0 && ShadowToast.shownToastCount() == 0)) && System.currentTimeMillis() < end) {
                idle();
                try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
            }
            return list;
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** "text of first" or "text of first text of second" per bound row. */
    private static List<String> rows(RecyclerView list, int first, int second) {
        idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A row that is not laid out has no view holder and throws here, so the lists must be
            // short enough to show every row.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // -1 reads the artist view.
            TextView other = (TextView) row.findViewById(second == -1 ? R.id.artist : second);
            rows.add(((TextView) row.findViewById(first)).getText() + " " + other.getText());
        }
        return rows;
    }

    private static List<String> paths(List<Song> songs) {
        List<String> paths = new ArrayList<>();
        for (Song song : songs)
            paths.add(song.getPath());
        return paths;
    }

    /** Runs the list's ItemTouchHelper callback the way a left swipe of that row ends. */
    private static void swipe(RecyclerView list, int position) {
        try {
            for (int i = 0; i < list.getItemDecorationCount(); i++) {
                if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                    // mCallback is ItemTouchHelper's private field; calling its onSwiped directly
                    // avoids simulating a drag gesture.
                    Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                    callback.setAccessible(true);
                    ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i)))
                            .onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
                    // Idles so that the adapter's removal and any database work reach the views
                    // before the asserts.
                    idle();
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // No ItemTouchHelper is attached to the list.
        throw new AssertionError("no swipe");
    }
}
