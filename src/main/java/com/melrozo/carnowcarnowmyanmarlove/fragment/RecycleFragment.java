/*
 * Shows online playlists fetched page by page from the API, either the "hot" or the "new" list as
 * chosen by the HOT argument. loadPage runs in three modes: the initial load shows a full loading
 * view, pull-to-refresh asks for page 1 and replaces the list, and load-more, started by the
 * scroll listener near the end, appends the next page. The loading flag lets only one request run
 * at a time and is cleared in both callbacks. Each response is serialised with Gson, unpacked,
 * decrypted and parsed. It also updates the shared search settings in ApiConstants and the service
 * status in PlaybackPrefs, and a status of 0 empties the list.
 */
package com.melrozo.carnowcarnowmyanmarlove.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.NativeAdView;
import com.google.gson.Gson;
import com.melrozo.carnowcarnowmyanmarlove.MainActivity;
import com.melrozo.carnowcarnowmyanmarlove.R;
import com.melrozo.carnowcarnowmyanmarlove.adapter.OnlinePlaylistAdapter;
import com.melrozo.carnowcarnowmyanmarlove.componentui.GridSpacingItemDecoration;
import com.melrozo.carnowcarnowmyanmarlove.componentui.LoadingLayout;
import com.melrozo.carnowcarnowmyanmarlove.config.ApiConstants;
import com.melrozo.carnowcarnowmyanmarlove.model.Playlist;
import com.melrozo.carnowcarnowmyanmarlove.network.ApiClient;
import com.melrozo.carnowcarnowmyanmarlove.network.PlaylistParser;
import com.melrozo.carnowcarnowmyanmarlove.util.Crypto;
import com.melrozo.carnowcarnowmyanmarlove.util.DensityUtils;
import com.melrozo.carnowcarnowmyanmarlove.util.PlaybackPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import smartmusic.ads.util.AdsPrefs;
import smartmusic.ads.view.FbAdsView;

public class RecycleFragment extends Fragment
{
    //region Common Properties
    private MainActivity activity;
    /**
     * Shown only while a load-more request is pending; the other modes and both callbacks hide it.
     */
    private LinearLayout rootLayout;

    //region controls
    SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LoadingLayout loadingLayout;
    //endregion

    //region data variables
    private OnlinePlaylistAdapter adapter;
    /**
     * Shared with the adapter, so results are added to and cleared from this list in place.
     */
    List<Playlist> playlists;
    FbAdsView adsView;
    //endregion

    //region Flags
    private final int modeInitial = 0;
    private final int modeRefresh = 1;
    private final int modeMore = 2;
    /**
     * True from the start of a request until success or failure runs; loadPage does nothing while
     * it is set, which also keeps the scroll listener from firing repeat requests.
     */
    private boolean loading = false;
    /**
     * Page requested by the next initial or load-more call; an initial load resets it to 1, and
     * each successful response sets it to current_page + 1.
     */
    private int nextPage = 1;
    /**
     * total_page from the last successful response; load-more stops once the loaded pages equal
     * it.
     */
    private int totalPages = 1;
    private int serviceStatus=0;

    //endregion
    //endregion

    //region Unique Properties
    private boolean hot = false;
    int visibleCount;
    int totalCount;
    int firstVisible;
    /**
     * How close to the end the first visible row must come before load-more starts.
     */
    int threshold = 1;
    //endregion

    @Override
    public void onCreate(Bundle args)
    {
        super.onCreate(args);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_recycle, container, false);
        activity = (MainActivity) getActivity();

        Bundle bundle = getArguments();
        if(bundle!=null){
            // Without arguments the fragment shows the "new" list.
            hot = bundle.getBoolean("HOT");
        }
        else
        {
            hot=false;
        }

        this.initViews(rootView);
        // initViews must run first, since loadPage uses the adapter, swipe layout and loading
        // layout it sets up.
        this.loadPage(modeInitial);
        return rootView;
    }

    protected void initViews(View rootView)
    {
        adsView = (FbAdsView)rootView.findViewById(R.id.myFbAdsview);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.myLayoutRootView);

        playlists = new ArrayList<>();
        adapter = new OnlinePlaylistAdapter(activity, playlists);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(
                1,
                DensityUtils.dpToPx(activity, 1),
                true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                visibleCount = recyclerView.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisible = layoutManager.findFirstVisibleItemPosition();

                // More is requested only near the end, with no request running, and when the list
                // holds a whole number of full pages that is not yet totalPages. With a page size
                // of 20, 40 items and totalPages 3 load a third page, 45 items mean the last page
                // was short so nothing is requested, and 60 items with totalPages 3 also stop.
                if ((totalCount - visibleCount) <= (firstVisible + threshold))
                    if (loading == false)
                        if (adapter.getPlaylists().size() >= ApiConstants.pageSize)
                            if (adapter.getPlaylists().size() % ApiConstants.pageSize == 0)
                                if (adapter.getPlaylists().size() / ApiConstants.pageSize != totalPages)
                                    loadPage(modeMore);
            }
        });

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                loadPage(modeRefresh);
            }
        });
        swipeRefresh.setEnabled(true);

        rootLayout.setVisibility(View.GONE);
        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.myLoadingLayout);

       // Tapping the loading or empty view retries with an initial load.
       loadingLayout.setOnclick(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               loadPage(modeInitial);
           }
       });
        // Hidden here; the initial loadPage call right after shows it again.
        hideLoading();
    }

    /**
     * Hides the ad view when the purchase state is 1 with a non-empty token; otherwise shows it
     * and loads a native ad of type HEIGHT_100 with the banner id from resources. adsView is
     * null-checked, so this can run before initViews.
     */
    public void refreshAds() {
        if (AdsPrefs.getPurchaseState(activity) == 1
                && !AdsPrefs.getPurchaseToken(activity).equals("")) {

            if(adsView!=null) {
                adsView.setVisibility(View.GONE);
            }
        }
        else
        {
            if(adsView!=null) {
                adsView.setVisibility(View.VISIBLE);
                    adsView.loadAd(NativeAdView.Type.HEIGHT_100,
                            getString(R.string.facebook_banner_id));

            }
        }
    }
    //region Load data
    private void loadPage(int mode)
    {
        if (loading == false)
        {
            loading = true;

            // The initial load also disables pull-to-refresh until a response arrives.
            if (mode == modeInitial) //inital loading
            {
                rootLayout.setVisibility(View.GONE);
                setRefreshing(false);
                swipeRefresh.setEnabled(false);
                showLoading();
                nextPage = 1;
            }
            else if (mode == modeRefresh) //refresh
            {
                rootLayout.setVisibility(View.GONE);
                setRefreshing(true);
                hideLoading();
            }
            else //load more
            {
                rootLayout.setVisibility(View.VISIBLE);
                setRefreshing(false);
                hideLoading();
            }

            String type = "new";
            if (hot)
                type = "hot";

            // A refresh always asks for page 1; the other modes ask for nextPage.
            ApiClient.create(true).getData(ApiConstants.apiKey, ApiConstants.apiToken, type, mode == modeRefresh ? 1 : nextPage, ApiConstants.pageSize, "view_play_list",activity.getPackageName(), new Callback<Object>() {
                @Override
                public void success(Object objects, Response response) {
                    // Each success first clears the loading flag and restores the idle views, so a
                    // later request can start whatever the body holds.
                    loading = false;
                    rootLayout.setVisibility(View.GONE);
                    setRefreshing(false);
                    hideLoading();
                    swipeRefresh.setEnabled(true);

                    if (objects == null) {
                        showEmpty();

                    } else {
                        Gson gson = new Gson();
                        // The response object is turned back into a JSON string, its data part is
                        // extracted and decrypted, and the result is read as a JSON object.
                        String envelope = gson.toJson(objects);
                        try {
                            String decryptedResponse = Crypto.decrypt(DensityUtils.extractData(envelope));

                            JSONObject jsonObject = new JSONObject(decryptedResponse);
                            ApiConstants.defaultIcon = jsonObject.optString("default_icon");
                            serviceStatus = jsonObject.optInt("service_status");
                            if(jsonObject!=null){
                                ApiConstants.urlSearch = jsonObject.optString("url_search");
                                ApiConstants.searchNext = jsonObject.optString("search_next");
                                ApiConstants.urlSearchPlay = jsonObject.optString("url_search_play");
                            }
                            PlaybackPrefs.setServiceStatus(activity,serviceStatus);
                            // A status of 0 blanks the search URLs and clears the rows already
                            // shown, so the screen goes empty.
                            if(serviceStatus==0){
                                ApiConstants.urlSearch = "";
                                ApiConstants.urlSearchPlay = "";
                                playlists.clear();
                                adapter.notifyDataSetChanged();
                                showEmpty();
                            }
                            else {
                                totalPages = jsonObject.optInt("total_page");
                                // nextPage follows the page the server reports, so a refresh,
                                // which asks for page 1, sets it to 2.
                                nextPage = jsonObject.optInt("current_page") + 1;
                                // The whole decoded object, not one field of it, is handed to
                                // PlaylistParser.
                                String playlistsJson = jsonObject.toString();

                                if (playlistsJson == null || playlistsJson.isEmpty())
                                    showEmpty();
                                else {
                                    // Only a refresh clears the old rows; the other modes append
                                    // to them.
                                    if (mode == modeRefresh)
                                        playlists.clear();
                                    List<Playlist> list = PlaylistParser.parse(playlistsJson);
                                    if (list != null)
                                        playlists.addAll(list);
                                    adapter.notifyDataSetChanged();

                                    if (adapter.getPlaylists() == null || adapter.getPlaylists().size() == 0)
                                        showEmpty();
                                }
                            }
                        }
                        catch (JSONException j){
                            // A JSON error keeps any rows already shown and shows the empty view
                            // only when there are none.
                            if (adapter.getPlaylists().size() == 0)
                            showEmpty();
                        }
                        catch (Exception ex) {
                            // Any other error, such as in decryption, is handled the same way
                            // after printing its stack trace.
                            ex.printStackTrace();
                            if (adapter.getPlaylists().size() == 0)
                            showEmpty();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed request keeps the rows already on screen but clears the search URLs
                    // and stores service status 0, as a status 0 response does.
                    hideLoading();
                    loading = false;
                    rootLayout.setVisibility(View.GONE);
                    setRefreshing(false);
                    hideLoading();

                    if (adapter.getPlaylists() == null || adapter.getPlaylists().size() == 0)
                         showEmpty();

                    swipeRefresh.setEnabled(true);
                    ApiConstants.urlSearch = "";
                    ApiConstants.urlSearchPlay = "";
                    PlaybackPrefs.setServiceStatus(activity,0);
                }
            });
        }
    }
    //endregion

    public void resetState() {
    }
    /**
     * Null-checked so it can be called before initViews has found the swipe layout.
     */
    public void setRefreshing(final boolean isRefresh)
    {
        if (swipeRefresh != null){
            swipeRefresh.setRefreshing(isRefresh);
        }
    }

    protected void showLoading()
    {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setLoading(true);
    }

    /**
     * Uses the same layout as loading but with the spinner off, serving as the empty and retry
     * state.
     */
    protected void showEmpty()
    {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setLoading(false);
    }

    protected void hideLoading()
    {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


}
