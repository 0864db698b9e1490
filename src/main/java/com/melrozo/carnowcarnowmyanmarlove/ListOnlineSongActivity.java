/*
 * Loads the songs of one item id from the network page by page and shows them in the same detail
 * layout. onCreate reads the intent extras and calls initViews, which builds the grid over an
 * initially empty songs list, requests the first page and adds a scroll listener that requests the
 * next page near the end. Each response is serialized back to JSON with Gson and decrypted; its
 * list_items become Song objects appended to songs, and then page advances. isLoadingPage allows
 * one request at a time, and the loading layout serves as spinner, error view and retry button.
 * The play button stays disabled until songs exist.
 */
package com.melrozo.carnowcarnowmyanmarlove;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lifecycle.hook.ActivityHook;
import com.makeramen.roundedimageview.RoundedImageView;
import com.melrozo.carnowcarnowmyanmarlove.util.Crypto;
import com.melrozo.carnowcarnowmyanmarlove.util.DensityUtils;
import com.melrozo.carnowcarnowmyanmarlove.util.PlaybackPrefs;
import com.melrozo.carnowcarnowmyanmarlove.util.PlaybackState;
import com.melrozo.carnowcarnowmyanmarlove.adapter.SongRowAdapter;
import com.melrozo.carnowcarnowmyanmarlove.config.ApiConstants;
import com.melrozo.carnowcarnowmyanmarlove.componentui.GridSpacingItemDecoration;
import com.melrozo.carnowcarnowmyanmarlove.componentui.LoadingLayout;
import com.melrozo.carnowcarnowmyanmarlove.db.SongDao;
import com.melrozo.carnowcarnowmyanmarlove.listener.OnItemChangedListener;
import com.melrozo.carnowcarnowmyanmarlove.listener.OnItemClickListener;
import com.melrozo.carnowcarnowmyanmarlove.model.Song;
import com.melrozo.carnowcarnowmyanmarlove.network.ApiClient;
import com.melrozo.carnowcarnowmyanmarlove.network.ApiClient2;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import smartmusic.ads.util.AdHelper;
import smartmusic.ads.util.RandomUtils;

public class ListOnlineSongActivity extends BaseActivity {

    private List<Song> songs;
    private Context context;
    private SongDao songManager;
    private String songName;
    String artistName;
    private String thumbUrl;
    private int isDownload;
    private String itemId;
    private ImageView thumbView;
    private View rootView;
    private TextView titleView;
    private TextView descriptionView;
    private RoundedImageView albumImageView;
    ApiClient2 apiClient;
    RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    public SongRowAdapter songAdapter;
    private LoadingLayout loadingLayout;
    FloatingActionButton playFab;

    /**
     * Scroll metrics refreshed on every onScrolled call and compared in the load-more test.
     */
    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;
    /**
     * How many rows before the end of the list the next page is requested.
     */
    int loadThreshold = 1;

    /**
     * loadType values for loadPage. loadRefresh shows the loading view and loadMore hides it; both
     * fetch the current page and append the result.
     */
    private final int loadRefresh = 0;
    private final int loadMore = 1;

    /**
     * Next page number to request. It starts at 1 and advances only after a response that contains
     * a list_items array.
     */
    private int page = 1;
    private int pageCount = 1;
    /**
     * Set in loadPage and cleared in both callbacks, so scrolling cannot start a second request
     * while one is in flight.
     */
    private boolean isLoadingPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHook.onCreate(this);

        setContentView(R.layout.activity_detail);
        setupToolbar();

        // Extract arguments
        Bundle args = getIntent().getExtras();
        songManager = SongDao.getInstance(this);
        if (args != null) {
            itemId = args.getString("ITEM_ID");
            songName = args.getString("NAME");
            artistName = args.getString("ARTIST");
            thumbUrl = args.getString("THUMB");
            isDownload = args.getInt("IS_DOWNLOAD");

        } else {
            finish();
        }

        apiClient = new ApiClient2();
        context = this;
        initViews();

        playFab = (FloatingActionButton) findViewById(R.id.fab);
        // Disabled until a page adds songs; loadPage and showLoadError later set it from the list
        // size.
        playFab.setEnabled(false);
        playFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (songs != null && songs.size() > 0){
                    // A single song starts at index 0 without a random draw; otherwise RandomUtils
                    // picks the start from the range bounded by 0 and the list size.
                    int playIndex = songs.size() == 1 ? 0 : RandomUtils.nextInt(0,songs.size());
                    PlaybackPrefs.saveIndex(context,playIndex);
                    PlaybackPrefs.setShuffle(context,true);

                    // In-memory playback indices and modes are reset to 0, while the chosen start
                    // index and shuffle flag are persisted through PlaybackPrefs.
                    PlaybackState.queueIndex = 0;
                    PlaybackState.playMode = 0;
                    PlaybackState.repeatMode = 0;

                    List<Song> playList = new ArrayList<>();
                    playList.addAll(songs);
                    // The queue is emptied first, so it holds only the songs loaded so far, in
                    // list order, when startPlayback runs.
                    PlaybackState.queue.clear();
                    PlaybackState.queue.addAll(playList);
                    PlaybackState.startPlayback(context);
                    showPlayer();
                    updatePlayerUi();
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActivityHook.onPostCreate(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_search:
                openSearch();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    private void openSearch() {
        Intent intent = new Intent(ListOnlineSongActivity.this, SearchActivity.class);
        startActivity(intent);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void initViews() {
        // Runs from onCreate after the extras are read, because the request and header below use
        // itemId, thumbUrl, songName and artistName.
        super.initViews();

        titleView = (TextView)findViewById(R.id.myTextViewAlbumTitle);
        descriptionView = (TextView)findViewById(R.id.myTextViewAlbumDes);
        albumImageView = (RoundedImageView)findViewById(R.id.myImageViewIcon);
        rootView = findViewById(R.id.myLayoutRootView);
        rootView.setVisibility(View.GONE);

        // Starts empty. loadPage appends each page to this same instance, which was passed to the
        // adapter, and then calls notifyDataSetChanged.
        songs = new ArrayList<>();

        songAdapter = new SongRowAdapter(this, songs,new OnItemChangedListener() {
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

        recyclerView = (RecyclerView)findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        // Integer division gives the column count, for example 1080 / 320 = 3.
        int spanCount = screenWidth / 320;

        layoutManager = new GridLayoutManager(this,spanCount);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, DensityUtils.dpToPx(this, 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(songAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Load-more test: rows beyond the visible ones must be at most the first visible
                // position plus loadThreshold. For example, 20 rows, 8 visible and first visible
                // 11 give 12 <= 12, so the next page is requested.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + loadThreshold) && !isLoadingPage) {
                    loadPage(loadMore);
                }
            }
        });

        thumbView = (ImageView)findViewById(R.id.thumb);

        // Load image
        if (thumbUrl == null || thumbUrl.equals("")) {
            Picasso.with(this)
                    .load(R.drawable.nav_header_bg)
                    .into(thumbView);

            Picasso.with(this)
                    .load(R.drawable.nav_header_bg)
                    .into(albumImageView);
        }
        else {
            Picasso.with(this)
                    .load(thumbUrl)
                    .error(R.drawable.nav_header_bg)
                    .placeholder(R.drawable.nav_header_bg)
                    .into(thumbView);

            Picasso.with(this)
                    .load(thumbUrl)
                    .error(R.drawable.nav_header_bg)
                    .placeholder(R.drawable.nav_header_bg)
                    .into(albumImageView);
        }

        titleView.setText(songName);
        descriptionView.setText(artistName);

        loadingLayout = (LoadingLayout)findViewById(R.id.myLoadingLayout);
        // A tap on the loading layout retries with loadRefresh, which lets the error state act as
        // a retry button.
        loadingLayout.setOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPage(loadRefresh);
            }
        });

        hideLoading();
        // The first page is requested as soon as the views exist; loadRefresh shows the loading
        // view while it loads.
        loadPage(loadRefresh);
    }

    public void loadPage(int loadType){

        // A call made while a request is in flight only hides the loading view; the running
        // request will still update the list.
        if (!isLoadingPage){
            isLoadingPage = true;

            if (loadType == loadRefresh){
                showLoading();
            }
            else {
                hideLoading();
            }

            // Retrofit request for the current page, passing itemId and page with fixed API
            // constants; the result or error arrives in the callback below.
            ApiClient.create(true).getSongs(ApiConstants.apiKey, ApiConstants.clientId, "view_item_for_play_list", itemId, ApiConstants.appKey, page, getPackageName(),new Callback<Object>() {
                @Override
                public void success(Object o, Response response) {
                    // The flag is cleared first, so every outcome, including a null body, lets the
                    // next request start.
                    isLoadingPage = false;
                    if (o == null) {
                        showLoadError();
                    }
                    else {
                        // The body is serialized back to a JSON string, a payload is taken out of
                        // it by DensityUtils.extractData, and Crypto.decrypt turns that into the
                        // response JSON.
                        String envelope = new Gson().toJson(o);
                        hideLoading();
                        try {
                            String json = Crypto.decrypt(DensityUtils.extractData(envelope));
                            JSONObject res = new JSONObject(json);
                            JSONArray listItems = res.optJSONArray("list_items");
                            // view_now is required: getString throws if it is absent, which
                            // reaches the catch and shows the error view. A missing list_items
                            // array shows the error view as well.
                            String songUrlPattern = res.getString("view_now");

                            if (listItems != null) {

                                List<Song> songsLoaded = new ArrayList<>();

                                for (int i = 0; i < listItems.length(); i++){
                                    JSONObject itemObj = listItems.getJSONObject(i);
                                    int viewId = itemObj.optInt("view_id");

                                    Song song = new Song();
                                    song.setName(itemObj.optString("title"));
                                    song.setItemId(itemObj.optString("item_id"));
                                    // Each path is the view_now pattern with {VIEWID} replaced by
                                    // the item's view_id, or by 0 when view_id is absent because
                                    // optInt defaults to 0.
                                    song.setPath(songUrlPattern.replace("{VIEWID}", viewId+""));
                                    // Thumbnail, artist and downloadable flag are the same for
                                    // every song: the default thumb URL, a fixed artist label and
                                    // the IS_DOWNLOAD extra.
                                    song.setThumb(ApiConstants.defaultThumbUrl);
                                    song.setArtist("Various Artists");
                                    song.setDownloadable(isDownload);
                                    song.setPlayCount(itemObj.optInt("playback_count"));
                                    song.setFavouriteCount(itemObj.optInt("favoritings_count"));


                                    songsLoaded.add(song);
                                }

                                // Results are appended rather than replaced, so pages accumulate.
                                // An empty array adds nothing but still advances page.
                                songs.addAll(songsLoaded);
                                songAdapter.notifyDataSetChanged();
                                playFab.setEnabled(songs.size() > 0);

                                page++;
                            }
                            else {
                                showLoadError();
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                            showLoadError();
                        }

                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A network failure clears the flag and switches from the spinner to the error
                    // view, leaving page unchanged.
                    isLoadingPage = false;
                    hideLoading();
                    showLoadError();

                }
            });
        }
        else {
            hideLoading();
        }
    }

    protected void showLoading() {
        // The layout is shown with loading on; showLoadError uses the same layout with loading
        // off.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setLoading(true);
    }

    protected void showLoadError() {

        // The play button follows whether earlier pages produced songs, so a failure does not
        // block playing what is already listed.
        if (songs != null && songs.size() > 0){
            playFab.setEnabled(true);
        }
        else {
            playFab.setEnabled(false);
        }
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setLoading(false);
    }

    protected void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        ActivityHook.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // An expanded or anchored player panel is only collapsed; otherwise, or with no panel,
        // AdHelper's back hook runs before the normal Back handling.
        if (slidingPanel !=null){
            if(slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED ||
                    slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED ) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
            else {
                AdHelper.onBackPressed(this);
                super.onBackPressed();
            }
        }
        else {
            AdHelper.onBackPressed(this);
            super.onBackPressed();
        }
    }

    @Override
    protected void refreshList() {
        super.refreshList();
        // Rebinds every row after the base refresh, using the accumulated songs list.
        songAdapter.notifyDataSetChanged();
    }

}
