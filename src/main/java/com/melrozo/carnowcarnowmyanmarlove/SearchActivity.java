/*
 * Runs a paged song search against URL templates held in ApiConstants. search resets the state and
 * fetches page 1 from urlSearch. When a scroll reaches the bottom of the list, loadNext fetches
 * page + 1 from searchNext. load decrypts each answer and turns its items into Song objects
 * appended to the shared songs list that the adapter shows. The loading flag allows one request at
 * a time, and lastPage stops paging once a page comes back empty.
 */
package com.melrozo.carnowcarnowmyanmarlove;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.melrozo.carnowcarnowmyanmarlove.adapter.SongRowAdapter;
import com.melrozo.carnowcarnowmyanmarlove.config.ApiConstants;
import com.melrozo.carnowcarnowmyanmarlove.model.Song;
import com.melrozo.carnowcarnowmyanmarlove.network.ApiClient2;
import com.melrozo.carnowcarnowmyanmarlove.util.Crypto;
import com.melrozo.carnowcarnowmyanmarlove.util.DensityUtils;
import com.melrozo.carnowcarnowmyanmarlove.util.Toaster;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the API's songs through the URLs of its last playlists answer: url_search for the
 * first page, search_next for the next ones as the user scrolls to the end; a result plays from
 * url_search_play.
 */
public class SearchActivity extends BaseActivity {
    /**
     * Owned here and shown by reference through showSongs, so every change is followed by
     * notifyDataSetChanged.
     */
    private final List<Song> songs = new ArrayList<>();
    private final ApiClient2 apiClient = new ApiClient2();
    private SongRowAdapter songAdapter;
    /**
     * The encoded words of the last search, reused for each later page.
     */
    private String query = "";
    /**
     * The last page added; loadNext asks for page + 1.
     */
    private int page = 1;
    /**
     * True while a request is out; cleared in both onLoaded and onFailed.
     */
    private boolean loading;
    private boolean lastPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_songs);
        setupActionBar(getString(R.string.search));
        findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
        final EditText input = (EditText) findViewById(R.id.searchInput);
        findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search(input.getText().toString().trim());
            }
        });
        songAdapter = showSongs(songs);
        ((RecyclerView) findViewById(R.id.my_recycler_view)).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false once the list can move no further down; this
                // also fires on a list shorter than the screen, where loadNext's checks decide.
                if (!recyclerView.canScrollVertically(1))
                    loadNext();
            }
        });
        initViews();
    }

    private void search(String words) {
        // Both templates are filled from the last playlists answer; while either is empty no
        // search is sent.
        if (ApiConstants.urlSearch.isEmpty() || ApiConstants.urlSearchPlay.isEmpty()) {
            Toaster.getInstance(this).show(getString(R.string.search_unavailable));
            return;
        }
        // Uri.encode escapes reserved characters, so "love song" becomes love%20song before it
        // replaces {QUERY}.
        query = Uri.encode(words);
        page = 1;
        lastPage = false;
        // The old results leave the list at once, before the new answer arrives.
        songs.clear();
        songAdapter.notifyDataSetChanged();
        load(ApiConstants.urlSearch.replace("{QUERY}", query), 1);
    }

    private void loadNext() {
        // Nothing is fetched while a request is out, after an empty page, before a first result,
        // or without a next-page template. Example: after page 2 has loaded, {PAGE} becomes 3, and
        // page becomes 3 only on success.
        if (!loading && !lastPage && !songs.isEmpty() && !ApiConstants.searchNext.isEmpty())
            load(ApiConstants.searchNext.replace("{QUERY}", query).replace("{PAGE}", String.valueOf(page + 1)), page + 1);
    }

    private void load(String url, final int pageToLoad) {
        // Set before the request, so scroll events during it start no second one.
        loading = true;
        apiClient.get(url, new ApiClient2.Listener() {
            @Override
            public void onLoaded(String body) {
                loading = false;
                try {
                    // The body goes through DensityUtils.extractData and Crypto.decrypt and must
                    // then be a JSON object with a list_items array; any exception on the way ends
                    // in onFailed.
                    JSONArray items = new JSONObject(Crypto.decrypt(DensityUtils.extractData(body))).getJSONArray("list_items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        Song song = new Song();
                        // optString and optInt give an empty string or 0 for absent keys, so a
                        // partial item still makes a row.
                        song.setName(item.optString("title"));
                        song.setItemId(item.optString("item_id"));
                        // Fills {VIEWID} in urlSearchPlay from view_id, which becomes 0 when
                        // absent.
                        song.setPath(ApiConstants.urlSearchPlay.replace("{VIEWID}", item.optInt("view_id") + ""));
                        song.setThumb(ApiConstants.defaultThumbUrl);
                        song.setArtist("Various Artists");
                        song.setPlayCount(item.optInt("playback_count"));
                        song.setFavouriteCount(item.optInt("favoritings_count"));
                        songs.add(song);
                    }
                    // page moves only after a successful parse, so a failed page is requested
                    // again on the next scroll to the end.
                    page = pageToLoad;
                    lastPage = items.length() == 0;
                    songAdapter.notifyDataSetChanged();
                    // Only a search whose first page is empty leaves the list empty here, since
                    // later pages add to earlier songs.
                    if (songs.isEmpty())
                        Toaster.getInstance(SearchActivity.this).show(getString(R.string.no_result));
                } catch (Exception e) {
                    onFailed();
                }
            }

            @Override
            public void onFailed() {
                loading = false;
                Toaster.getInstance(SearchActivity.this).show(getString(R.string.search_failed));
            }
        });
    }

    @Override
    protected void refreshList() {
        super.refreshList();
        // Redraws the rows so the bold title follows the current song.
        songAdapter.notifyDataSetChanged();
    }
}
