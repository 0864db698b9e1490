/*
 * Drives MainActivity, SearchActivity and ListOnlineSongActivity under Robolectric against a local
 * HTTP server that answers from a catalogue file, checking paging, pull-to-refresh, retry views,
 * search and song playback. setUp resets the static ApiConstants page size and search URLs, clears
 * the playback queue and installs a Picasso singleton that records every image URI into covers.
 * Tests call serve to start a server and point ApiConstants.baseUrl at it, and call stopServers to
 * make later requests fail. await polls a condition while draining the main looper, since replies
 * arrive on other threads.
 */
package com.melrozo.carnowcarnowmyanmarlove;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melrozo.carnowcarnowmyanmarlove.adapter.OnlinePlaylistAdapter;
import com.melrozo.carnowcarnowmyanmarlove.adapter.SongRowAdapter;
import com.melrozo.carnowcarnowmyanmarlove.config.ApiConstants;
import com.melrozo.carnowcarnowmyanmarlove.fragment.RecycleFragment;
import com.melrozo.carnowcarnowmyanmarlove.model.Playlist;
import com.melrozo.carnowcarnowmyanmarlove.model.Song;
import com.melrozo.carnowcarnowmyanmarlove.service.MusicService;
import com.melrozo.carnowcarnowmyanmarlove.util.PlaybackState;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The online jobs (issue 3), each run from MainActivity against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    /**
     * Expected hot-tab order for the bundled catalogue; the name with quote characters must arrive
     * intact.
     */
    private static final List<String> HOT = Arrays.asList("Night Drive Mix", "Morning Coffee", "Road Trip \"Anthems\"", "Rainy Window", "Quiet Hours");
    /**
     * The same five names in the order the new tab lists them.
     */
    private static final List<String> NEW = Arrays.asList("Road Trip \"Anthems\"", "Morning Coffee", "Quiet Hours", "Night Drive Mix", "Rainy Window");
    private static final String CATALOGUE = "stubs/api/catalogue.tsv";
    /**
     * Held as Object because the server class is reached only by reflection.
     */
    private final List<Object> servers = new ArrayList<>();
    private final List<String> covers = new ArrayList<>();
    /**
     * Base URL of the latest server, used to build the expected cover and play URLs.
     */
    private String base;

    @Test
    public void tabsListPlaylistsPageByPageAndPullReloadsPageOne() throws Exception {
        // With five playlists and a page size of 2, five names means pages of 2, 2 and 1 have all
        // arrived.
        ApiConstants.pageSize = 2;
        serve(CATALOGUE, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecycleFragment hot = tab(main, true), fresh = tab(main, false);
        await(() -> names(hot).size() == 5 && names(fresh).size() == 5);
        assertEquals(HOT, names(hot));
        assertEquals(NEW, names(fresh));
        View row = list(hot).getChildAt(0);
        assertEquals("Night Drive Mix", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The description shows 25, the same count of songs that the first playlist yields in
        // playlistOpensItsSongsPageByPage.
        assertEquals("25", ((TextView) row.findViewById(R.id.description)).getText().toString());
        assertTrue(covers.contains(base + "/cover/1.png"));

        stopServers();
        // The new server lists only P1, so a refresh that appended instead of replacing would
        // leave more than one name.
        serve(catalogue(1), 1);
        pull(hot);
        await(() -> names(hot).equals(Arrays.asList("P1")));
    }

    @Test
    public void stoppedStandInShowsRetryAndAFailedPullKeepsThePaging() throws Exception {
        ApiConstants.pageSize = 10;
        // Twelve playlists with a page size of 10 give a first page of 10 and a second page of 2.
        String twelve = catalogue(12);
        serve(twelve, 1);
        // Stopping right after starting leaves baseUrl pointing at a port nobody answers, so the
        // first load fails.
        stopServers();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecycleFragment hot = tab(main, true);
        await(() -> retry(hot.getView()) != null);
        serve(twelve, 1);
        retry(hot.getView()).performClick();
        await(() -> names(hot).size() == 10);
        // The retry text must be hidden again once the reload succeeds.
        assertNull(retry(hot.getView()));

        stopServers();
        pull(hot);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) hot.getView().findViewById(R.id.swipe_container);
        // A failed pull must still end the refresh spinner and leave the 10 loaded rows in place.
        await(() -> !swipe.isRefreshing());
        assertEquals(10, names(hot).size());
        serve(twelve, 1);
        await(() -> {
            // Scrolling is repeated on every poll so the last row keeps asking for the next page
            // once the server is back.
            list(hot).scrollToPosition(9);
            return names(hot).size() >= 12;
        });
        assertEquals("P12", names(hot).get(11));
        // Twelve distinct names show that no page was added twice after the failed pull.
        assertEquals(12, new HashSet<>(names(hot)).size());
    }

    @Test
    public void serviceStatusZeroEmptiesTheListAndSearchSendsNothing() throws Exception {
        serve(CATALOGUE, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecycleFragment hot = tab(main, true);
        // Waiting until urlSearch is filled by the working server means the later empty check
        // shows that status 0 cleared it.
        await(() -> names(hot).size() == 5 && !ApiConstants.urlSearch.isEmpty());
        stopServers();
        serve(CATALOGUE, 0);
        pull(hot);
        await(() -> names(hot).isEmpty() && retry(hot.getView()) != null);
        // Concatenating both values checks that urlSearch and urlSearchPlay are both empty in one
        // assertion.
        assertEquals("", ApiConstants.urlSearch + ApiConstants.urlSearchPlay);

        shadowOf(main).clickMenuItem(R.id.action_search);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.searchInput)).setText("night");
        search.findViewById(R.id.searchButton).performClick();
        // A fixed twenty rounds instead of await, because the check is that nothing more happens:
        // exactly one toast and no request.
        for (int i = 0; i < 20; i++, Thread.sleep(20))
            shadowOf(getMainLooper()).idle();
        assertEquals(search.getString(R.string.search_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void playlistOpensItsSongsPageByPage() throws Exception {
        serve(CATALOGUE, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecycleFragment hot = tab(main, true);
        await(() -> names(hot).size() == 5);
        list(hot).getChildAt(0).performClick();
        // Clearing covers here means the next check proves the song screen requested the cover
        // itself.
        covers.clear();
        final ListOnlineSongActivity songs = Robolectric.buildActivity(ListOnlineSongActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Night Drive Mix", ((TextView) songs.findViewById(R.id.myTextViewAlbumTitle)).getText().toString());
        assertTrue(covers.contains(base + "/cover/1.png"));
        final RecyclerView rows = (RecyclerView) songs.findViewById(R.id.my_recycler_view);
        // The first page holds 20 songs, the page size set in setUp.
        await(() -> songs.songAdapter.getSongs().size() == 20);
        assertTrue(songs.findViewById(R.id.fab).isEnabled());
        await(() -> {
            // Reaching the last row loads the second page, which holds the remaining 5 of the 25
            // songs.
            rows.scrollToPosition(19);
            return songs.songAdapter.getSongs().size() == 25;
        });
        List<Song> list = songs.songAdapter.getSongs();
        // Song paths are the server base plus /play/ and the song id, running from 1001 to 1025.
        assertEquals(base + "/play/1001", list.get(0).getPath());
        assertEquals(base + "/play/1025", list.get(24).getPath());
        assertEquals("Sunrise at the Toll Booth", list.get(24).getName());
    }

    @Test
    public void failedSongsLoadShowsRetryAndPlayAllFollowsTheSongs() throws Exception {
        serve(CATALOGUE, 1);
        stopServers();
        // Opens playlist 2 directly with a stopped server, so the song load fails first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListOnlineSongActivity.class).putExtra("ITEM_ID", "2");
        final ListOnlineSongActivity songs = Robolectric.buildActivity(ListOnlineSongActivity.class, intent).setup().get();
        await(() -> retry(songs.getWindow().getDecorView()) != null);
        // Play-all stays disabled while no songs are loaded.
        assertFalse(songs.findViewById(R.id.fab).isEnabled());
        serve(CATALOGUE, 1);
        retry(songs.getWindow().getDecorView()).performClick();
        await(() -> songs.songAdapter.getSongs().size() == 7);
        assertTrue(songs.findViewById(R.id.fab).isEnabled());
        assertNull(retry(songs.getWindow().getDecorView()));

        HttpServer foreign = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // answers JSON without the envelope
        foreign.createContext("/", exchange -> {
            // The declared length of 2 matches the two bytes of the body.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        foreign.start();
        try {
            ApiConstants.baseUrl = "http://127.0.0.1:" + foreign.getAddress().getPort();
            final ListOnlineSongActivity garbled = Robolectric.buildActivity(ListOnlineSongActivity.class, intent).setup().get();
            // A reply that parses but lacks the expected fields must also end in the retry view.
            await(() -> retry(garbled.getWindow().getDecorView()) != null);
        } finally {
            // Stopped in finally so the port is released even when await times out.
            foreign.stop(0);
        }
    }

    @Test
    public void searchFromMenuListsPagesAndPlaysAResult() throws Exception {
        serve(CATALOGUE, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecycleFragment hot = tab(main, true);
        await(() -> names(hot).size() == 5);
        main.findViewById(R.id.llSearch).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.searchInput)).setText(" a e ");
        search.findViewById(R.id.searchButton).performClick();
        final RecyclerView rows = (RecyclerView) search.findViewById(R.id.my_recycler_view);
        assertTrue(rows.getAdapter() instanceof SongRowAdapter);
        // The first page of search results holds 20 rows; the second page brings the total to 27.
        await(() -> rows.getAdapter().getItemCount() == 20);
        await(() -> {
            rows.scrollToPosition(19);
            return rows.getAdapter().getItemCount() == 27;
        });
        rows.scrollToPosition(0);
        // After scrolling back, the looper is drained so row 0 is laid out before it is read.
        shadowOf(getMainLooper()).idle();
        View row = rows.getChildAt(0);
        assertEquals("Neon Highway", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.performClick();
        // Clicking a result makes it the current song in PlaybackState and starts MusicService.
        assertEquals(base + "/play/1001", PlaybackState.getCurrentSong(search).getPath());
        assertEquals(MusicService.class.getName(), shadowOf(search).getNextStartedService().getComponent().getClassName());
    }

    // ---- helpers
    @Before
    public void setUp() throws Exception {
        // Tests change these static values, so each one starts from a page size of 20 and empty
        // search URLs.
        ApiConstants.pageSize = 20;
        ApiConstants.urlSearch = ApiConstants.searchNext = ApiConstants.urlSearchPlay = "";
        PlaybackState.queue.clear();
        Field singleton = Picasso.class.getDeclaredField("singleton"); // records the image URLs the screens hand to Picasso
        singleton.setAccessible(true);
        // The transformer sees each request before Picasso runs it, records its URI and returns it
        // unchanged.
        singleton.set(null, new Picasso.Builder(RuntimeEnvironment.getApplication()).requestTransformer(request -> {
            covers.add(String.valueOf(request.uri));
            return request;
        }).build());
    }

    @After
    public void stopServers() throws Exception {
        // stop is called reflectively; the list is cleared so the @After run does not stop a
        // server twice after a test already stopped it.
        for (Object server : servers)
            server.getClass().getMethod("stop").invoke(server);
        servers.clear();
    }

    /** Starts the stand-in (a class of the default package, hence reflection) and points the app at it. */
    private void serve(String catalogue, int status) throws Exception {
        // The server takes the catalogue file and the service status it reports; tests use 1 for a
        // working service and 0 otherwise.
        Object server = Class.forName("ApiServer").getConstructor(File.class, int.class).newInstance(new File(catalogue), status);
        servers.add(server);
        // start is given port 0 and its return value is used as the port, so each server gets a
        // free one.
        base = "http://127.0.0.1:" + server.getClass().getMethod("start", int.class).invoke(server, 0);
        ApiConstants.baseUrl = base;
    }

    /** A catalogue file of n playlists P1..Pn without songs, listed in that order by "hot". */
    private static String catalogue(int n) throws Exception {
        // Temporary file removed when the JVM exits.
        File file = File.createTempFile("catalogue", ".tsv");
        file.deleteOnExit();
        StringBuilder lines = new StringBuilder();
        for (int i = 1; i <= n; i++)
            lines.append("playlist\t").append(i).append("\tP").append(i).append("\tA\t2024-01-").append(10 + i).append("\t0\t#000000\n");
        Files.write(file.toPath(), lines.toString().getBytes("UTF-8"));
        return file.getPath();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Checks the condition before each wait, fails with "timed out" after 10 seconds, and
        // otherwise drains the looper and sleeps 20 ms.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static RecycleFragment tab(MainActivity main, boolean hot) {
        // The tabs are told apart by their HOT argument; a missing tab fails the test.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment instanceof RecycleFragment && fragment.getArguments().getBoolean("HOT") == hot)
                return (RecycleFragment) fragment;
        throw new AssertionError("no tab");
    }

    private static RecyclerView list(Fragment tab) {
        return (RecyclerView) tab.getView().findViewById(R.id.my_recycler_view);
    }

    /**
     * Names come from the adapter's data, not the views, so rows that are not laid out still
     * count.
     */
    private static List<String> names(RecycleFragment tab) {
        List<String> names = new ArrayList<>();
        for (Playlist playlist : ((OnlinePlaylistAdapter) list(tab).getAdapter()).getPlaylists())
            names.add(playlist.name);
        return names;
    }

    private static void pull(Fragment tab) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener"); // no public way to pull
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(tab.getView().findViewById(R.id.swipe_container))).onRefresh();
    }

    /** The LoadingLayout's retry text (its second child), when it shows. */
    private static View retry(View screen) {
        ViewGroup layout = (ViewGroup) screen.findViewById(R.id.myLoadingLayout);
        // The retry text counts as shown only when both the loading layout and that child are
        // visible; otherwise null is returned.
        View text = layout.getChildAt(1);
        return layout.getVisibility() == View.VISIBLE && text.getVisibility() == View.VISIBLE ? text : null;
    }
}
