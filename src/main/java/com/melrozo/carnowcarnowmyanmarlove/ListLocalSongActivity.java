/*
 * Shows the songs stored locally for one item id, read synchronously from LocalSongDao, in a grid
 * under a header built from the intent extras. onCreate reads the extras, then initViews loads the
 * list, wires the adapter callbacks to the player panel from the superclass, loads the header
 * images and attaches swipe-to-delete. The floating button copies the whole list into the shared
 * PlaybackState queue and starts playback. A left swipe deletes the song from the database and
 * then from the adapter.
 */
package com.melrozo.carnowcarnowmyanmarlove;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lifecycle.hook.ActivityHook;
import com.makeramen.roundedimageview.RoundedImageView;
import com.melrozo.carnowcarnowmyanmarlove.util.DensityUtils;
import com.melrozo.carnowcarnowmyanmarlove.util.PlaybackPrefs;
import com.melrozo.carnowcarnowmyanmarlove.util.PlaybackState;
import com.melrozo.carnowcarnowmyanmarlove.adapter.SongRowAdapter;
import com.melrozo.carnowcarnowmyanmarlove.componentui.GridSpacingItemDecoration;
import com.melrozo.carnowcarnowmyanmarlove.componentui.LoadingLayout;
import com.melrozo.carnowcarnowmyanmarlove.db.LocalSongDao;
import com.melrozo.carnowcarnowmyanmarlove.listener.OnItemChangedListener;
import com.melrozo.carnowcarnowmyanmarlove.listener.OnItemClickListener;
import com.melrozo.carnowcarnowmyanmarlove.model.Song;
import com.melrozo.carnowcarnowmyanmarlove.network.ApiClient2;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import smartmusic.ads.util.AdHelper;
import smartmusic.ads.util.RandomUtils;

/**
 * Lifecycle calls are forwarded to ActivityHook in onCreate, onPostCreate and onDestroy.
 * screenWidth, slidingPanel, showPlayer, updatePlayerUi, playSong and refreshList come from
 * BaseActivity.
 */
public class ListLocalSongActivity extends BaseActivity {

    private int pageIndex = 1;
    private int pageSize = 1;

    /**
     * List returned by LocalSongDao for itemId; the adapter is built over it and the play button
     * copies it into the playback queue.
     */
    private List<Song> songs;
    private Context context;
    /**
     * Must be assigned before initViews runs, because initViews queries it straight away.
     */
    private LocalSongDao localSongManager;
    private String songName;
    String artistName;
    private String thumbUrl;
    private int isDownload;
    /**
     * Id string from the ITEM_ID extra; it is parsed with Integer.parseInt both to query and to
     * delete songs, so it must hold a decimal integer.
     */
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

    private boolean isLoading = false;
    int loadThreshold = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHook.onCreate(this);

        setContentView(R.layout.activity_detail);
        setupToolbar();

        // Extract arguments
        Bundle args = getIntent().getExtras();
        // The DAO is obtained before the extras check so that initViews can use it once the extras
        // have been read.
        localSongManager = LocalSongDao.getInstance(this);
        if (args != null) {
            itemId = args.getString("ITEM_ID");
            songName = args.getString("NAME");
            artistName = args.getString("ARTIST");
            thumbUrl = args.getString("THUMB");
            isDownload = args.getInt("IS_DOWNLOAD");

        } else {
            // Without extras there is no item id, so the activity closes and returns before
            // initViews, where Integer.parseInt on a null id would throw NumberFormatException.
            finish();
            return;
        }

        apiClient = new ApiClient2();
        // Kept so the anonymous click listener can pass the activity where "this" would mean the
        // listener.
        context = this;
        initViews();

        playFab = (FloatingActionButton) findViewById(R.id.fab);
        playFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (songs != null && songs.size() > 0){
                    // With a single song the start index is 0 and no random draw is made;
                    // otherwise RandomUtils picks one from the range bounded by 0 and
                    // songs.size().
                    int playIndex = songs.size() == 1 ? 0 : RandomUtils.nextInt(0,songs.size());
                    // The random start index and the shuffle flag are persisted through
                    // PlaybackPrefs, while the in-memory PlaybackState index and modes are reset
                    // to 0.
                    PlaybackPrefs.saveIndex(context,playIndex);
                    PlaybackPrefs.setShuffle(context,true);

                    PlaybackState.queueIndex = 0;
                    PlaybackState.playMode = 0;
                    PlaybackState.repeatMode = 0;

                    // The queue is cleared before it is refilled, so it holds exactly the current
                    // songs in list order when startPlayback runs.
                    List<Song> playList = new ArrayList<>();
                    playList.addAll(songs);
                    PlaybackState.queue.clear();
                    PlaybackState.queue.addAll(playList);
                    PlaybackState.startPlayback(context);
                    // The player panel is shown and refreshed after startPlayback, in the same
                    // order the adapter's change callback uses.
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

        // Up closes the activity and search opens SearchActivity; both return true to consume the
        // event, and any other item goes to the superclass.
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
        Intent intent = new Intent(ListLocalSongActivity.this, SearchActivity.class);
        startActivity(intent);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar title is hidden because the album name is shown in titleView in the header.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void initViews() {
        // The rest of this method reads itemId, thumbUrl, songName and artistName, which onCreate
        // sets from the extras before calling it.
        super.initViews();

        titleView = (TextView)findViewById(R.id.myTextViewAlbumTitle);
        descriptionView = (TextView)findViewById(R.id.myTextViewAlbumDes);
        albumImageView = (RoundedImageView)findViewById(R.id.myImageViewIcon);
        rootView = findViewById(R.id.myLayoutRootView);
        rootView.setVisibility(View.GONE);

        // Synchronous query on the main thread; a non-numeric id throws NumberFormatException at
        // this point.
        songs = localSongManager.getLocalSongs(Integer.parseInt(itemId));

        // A changed item shows and refreshes the player panel; a clicked item is handed to the
        // superclass's playSong.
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
        // Integer division of the screen width gives the column count, for example 1080 / 320 = 3
        // columns.
        int spanCount = screenWidth / 320;

        layoutManager = new GridLayoutManager(this,spanCount);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, DensityUtils.dpToPx(this, 1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(songAdapter);


        // The header image and the round album icon both show thumbUrl. A null or empty URL falls
        // back to the bundled nav_header_bg drawable, which also serves as placeholder and error
        // image for a real URL.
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

        // The data has already been loaded synchronously, so the loading view is hidden at once.
        hideLoading();

        // The swipe handler is attached after the adapter is set, because onSwiped reads the
        // adapter back from recyclerView.
        setupSwipeToDelete();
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
        // If the sliding player panel is expanded or anchored, Back only collapses it. Otherwise,
        // or when there is no panel, AdHelper's back hook runs first and then the normal Back
        // handling.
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
        // Runs after the base refresh so every visible row is rebound from the adapter's current
        // data.
        songAdapter.notifyDataSetChanged();
    }

    private void setupSwipeToDelete(){
        // Swipe-only callback: a drag flag of 0 disables dragging, and LEFT is the only swipe
        // direction.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            // The drawing resources are created lazily on the first onChildDraw and reused on
            // later frames; initialized records that this has happened.
            Drawable deleteIcon;
            int iconMargin;
            Drawable background;
            boolean initialized;

            private void initDrawables() {
                background = new ColorDrawable(Color.parseColor("#ff1a49"));
                deleteIcon = ContextCompat.getDrawable(ListLocalSongActivity.this, R.drawable.ic_bin);
                deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                // Pixel gap between the delete icon and the row's right edge, read from a
                // dimension resource.
                iconMargin = (int) getResources().getDimension(R.dimen.ic_clear_margin);
                initialized = true;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Dragging is disabled, so a move is never accepted.
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int position) {
                // In ItemTouchHelper the second argument of onSwiped is the swipe direction, so
                // the row index is taken from the holder's adapter position.
                int swipedPosition = viewHolder.getAdapterPosition();
                // The song is read from the adapter before removeItem, so its path and the parsed
                // itemId identify the database row. Reversing the order would delete the
                // neighbouring song that shifts into this position.
                SongRowAdapter adapter = (SongRowAdapter)recyclerView.getAdapter();

                // Delete
                LocalSongDao.getInstance(ListLocalSongActivity.this).deleteLocalSong(adapter.getSongs().get(swipedPosition).getPath(), Integer.parseInt(itemId));

                // Removing the row after the database delete keeps the list in step with what is
                // stored.
                adapter.removeItem(swipedPosition);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                View itemView = viewHolder.itemView;

                // NO_POSITION means the holder is no longer bound to an adapter item, so
                // nothing is drawn for it.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    // Returning here also skips super.onChildDraw, so the view is not translated
                    // on that frame.
                    return;
                }

                if (!initialized) {
                    initDrawables();
                }

                // Draw the red delete background
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                // dX is negative while swiping left, so right + dX is the left edge of the exposed
                // strip. With right 1080 and dX -200, the background spans x 880 to 1080.
                background.draw(c);

                // Calculate position of delete icon
                int itemHeight = itemView.getBottom() - itemView.getTop();
                // The icon keeps its intrinsic size, sits iconMargin from the right edge and is
                // centred vertically. For example, a 160px row with a 48px icon gets top = row top
                // + 56.
                int intrinsicWidth = deleteIcon.getIntrinsicWidth();
                int intrinsicHeight = deleteIcon.getIntrinsicHeight();
                int deleteIconLeft = itemView.getRight() - iconMargin - intrinsicWidth;
                int deleteIconRight = itemView.getRight() - iconMargin;
                int deleteIconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                int deleteIconBottom = deleteIconTop + intrinsicHeight;

                // Draw the delete icon
                deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
                deleteIcon.draw(c);

                // The background and icon are drawn first, and then the superclass applies the dX
                // translation to the row.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }
}
