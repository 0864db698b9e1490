/*
 * Lists the locally stored playlists, each with its song count, and lets the user delete one by
 * swiping its row left. bindViews does the work when the view is created. It reads all playlists
 * from PlaylistDao, counts each playlist's songs through LocalSongDao, hands the list to a
 * LocalPlaylistAdapter in a single-column RecyclerView and attaches an ItemTouchHelper. A swipe
 * deletes the playlist from the database before removing the row from the adapter. The same
 * callback paints a background and a bin icon under the row as it slides.
 */
package com.melrozo.carnowcarnowmyanmarlove.fragment;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melrozo.carnowcarnowmyanmarlove.R;
import com.melrozo.carnowcarnowmyanmarlove.util.DensityUtils;
import com.melrozo.carnowcarnowmyanmarlove.util.Toaster;
import com.melrozo.carnowcarnowmyanmarlove.adapter.LocalPlaylistAdapter;
import com.melrozo.carnowcarnowmyanmarlove.componentui.GridSpacingItemDecoration;
import com.melrozo.carnowcarnowmyanmarlove.componentui.LoadingLayout;
import com.melrozo.carnowcarnowmyanmarlove.db.LocalSongDao;
import com.melrozo.carnowcarnowmyanmarlove.db.PlaylistDao;
import com.melrozo.carnowcarnowmyanmarlove.model.Playlist;

import java.util.List;

import smartmusic.ads.view.FbAdsView;

public class PlaylistFragment extends Fragment {

    List<Playlist> playlists;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LinearLayout rootLayout;
    private LoadingLayout loadingLayout;
    private LocalPlaylistAdapter adapter;
    FbAdsView adsView;
    private int page = 1;
    private int nextPage = 1;
    private int offset = 0;
    int  columnCount =1;
    private Activity activity;
    private boolean hotOnly = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is captured here and again in onCreateView; the DAO calls and drawable loading
        // below all need it to be non-null.
        activity = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycle_playlist, container, false);
        activity = getActivity();
        Bundle b = getArguments();

        // hotOnly falls back to false when the fragment was created without arguments.
        if(b != null){
            hotOnly = b.getBoolean("HOT");
        }else{
            hotOnly = false;
        }

        bindViews(view);
        return view;
    }

    protected void bindViews(View v){
        adsView = (FbAdsView) v.findViewById(R.id.myFbAdsview);
        rootLayout = (LinearLayout)v.findViewById(R.id.myLayoutRootView);
        // The reads run synchronously on the calling thread, so the whole list and every song
        // count are loaded before the view is returned.
        playlists = PlaylistDao.getInstance(activity).getPlaylists();

        for(Playlist playlist:playlists){
           // Playlist ids are strings but the song lookup takes an int, so every id must parse as
           // an integer or NumberFormatException aborts view creation. Each count loads that
           // playlist's full song list only to take its size.
           playlist.songCount = LocalSongDao.getInstance(activity).getLocalSongs(Integer.parseInt(playlist.id)).size();

        }
        // An empty list only shows a toast; the adapter and recycler are still set up, so the
        // screen renders an empty list.
        if(playlists.isEmpty()){
            Toaster.getInstance(activity).show("No Play List");
        }

        adapter = new LocalPlaylistAdapter(activity,playlists);
        recyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, DensityUtils.dpToPx(activity,1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        rootLayout.setVisibility(View.GONE);
        loadingLayout = (LoadingLayout)v.findViewById(R.id.myLoadingLayout);
        hideLoading();

        attachSwipeToDelete();
    }

    protected void hideLoading() {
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

    public void reload() {
    }

    // Swiping a row to the left deletes the playlist
    private void attachSwipeToDelete() {
        // Passes 0 drag directions and only LEFT as a swipe direction, so rows can't be reordered
        // and a right swipe does nothing.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            Drawable background;
            Drawable deleteIcon;
            int iconMargin;
            boolean initialized;

            // Runs lazily on the first draw rather than in the constructor; the initialized flag
            // keeps it to a single run for the life of the callback.
            private void initDrawables() {
                background = new ColorDrawable(0xFFFF1A49);
                deleteIcon = ContextCompat.getDrawable(activity, R.drawable.ic_bin);
                deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                iconMargin = (int) getResources().getDimension(R.dimen.ic_clear_margin);
                initialized = true;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // The database delete comes first and uses the id of the playlist still at this
                // position; removing the item first would shift the list and lose that id.
                // recyclerView here is the fragment's field, the one the helper is attached to.
                int position = viewHolder.getAdapterPosition();
                LocalPlaylistAdapter adapter = (LocalPlaylistAdapter)recyclerView.getAdapter();
                PlaylistDao.getInstance(activity).deletePlaylist(adapter.getPlaylists().get(position).id);
                adapter.removeItem(position);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {

                View itemView = viewHolder.itemView;

                // Rows already removed from the adapter are still drawn while they animate out;
                // they report NO_POSITION and are skipped.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

                if (!initialized) initDrawables();

                // dX is negative during a left swipe, so the background runs from right+dX to the
                // right edge and grows with the slide. For example, a right edge of 1080 with dX
                // -200 gives a strip from 880 to 1080.
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);

                int itemHeight = itemView.getBottom() - itemView.getTop();
                int intrinsicWidth = deleteIcon.getIntrinsicWidth();
                int intrinsicHeight = deleteIcon.getIntrinsicHeight();

                int deleteIconLeft = itemView.getRight() - iconMargin - intrinsicWidth;
                int deleteIconRight = itemView.getRight() - iconMargin;
                // Centres the icon vertically: a 150 px row with a 48 px icon places its top
                // (150-48)/2 = 51 px below the row top.
                int deleteIconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                int deleteIconBottom = deleteIconTop + intrinsicHeight;

                deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
                deleteIcon.draw(c);

                // Called last so the default implementation translates the row by dX over the
                // background that is already painted.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }
}
