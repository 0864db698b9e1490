/*
 * Lists the songs marked as favourite; tapping a row plays the song, and swiping it left over a
 * red background with a bin icon removes it. onCreateView builds the views, which creates the list
 * and the adapter, and only then calls reloadFavorites, which refills that same list from SongDao
 * and toggles the empty-state text. A swipe either unmarks and saves the song or deletes it from
 * the database, then drops the row from the adapter. Other row changes reported by the adapter
 * make the activity refresh its lists and its player.
 */
package com.melrozo.carnowcarnowmyanmarlove.fragment;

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
import android.widget.TextView;

import com.melrozo.carnowcarnowmyanmarlove.MainActivity;
import com.melrozo.carnowcarnowmyanmarlove.R;
import com.melrozo.carnowcarnowmyanmarlove.adapter.FavoriteAdapter;
import com.melrozo.carnowcarnowmyanmarlove.componentui.GridSpacingItemDecoration;
import com.melrozo.carnowcarnowmyanmarlove.db.SongDao;
import com.melrozo.carnowcarnowmyanmarlove.listener.OnItemChangedListener;
import com.melrozo.carnowcarnowmyanmarlove.listener.OnItemClickListener;
import com.melrozo.carnowcarnowmyanmarlove.model.Song;
import com.melrozo.carnowcarnowmyanmarlove.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends Fragment {
    private MainActivity activity;
    //region Common Properties
    private RecyclerView recyclerView;
    private TextView emptyView;
    //endregion

    private LinearLayoutManager layoutManager;
    public FavoriteAdapter adapter;

    SongDao database;
    /**
     * The same list instance is shared with the adapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    List<Song> favorites;

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        database = SongDao.getInstance(getActivity());
        activity = (MainActivity) getActivity();

    }

    boolean firstLoad = true;

    /**
     * Needs initViews to have run, since it uses favorites, emptyView and adapter; a null or empty
     * result leaves the list empty and shows the empty view.
     */
    public void reloadFavorites() {
        List<Song> newFavorites = SongDao.getInstance(activity).getFavourites();
        favorites.clear();
        if (newFavorites != null && newFavorites.size() > 0) {
            favorites.addAll(newFavorites);
        }
        if (favorites == null || favorites.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorit, container, false);
        activity = (MainActivity) getActivity();

        this.initViews(rootView);
        reloadFavorites();

        return rootView;
    }

    protected void initViews(View rootView) {
        favorites = new ArrayList<>();
        // After a row change the activity is asked to refresh its other lists and the player.
        adapter = new FavoriteAdapter(activity, favorites, new OnItemChangedListener() {
            @Override
            public void onItemChanged(int position) {
                adapter.notifyDataSetChanged();
                activity.refreshLists();
                activity.refreshPlayer();

            }
        }, new OnItemClickListener() {
            @Override
            public void onItemClick(Song track) {
                // Tapping a row hands the song to the activity to play.
                activity.playSong(track);
            }
        });

        emptyView = (TextView) rootView.findViewById(R.id.noFavorit);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(
                1,
                DensityUtils.dpToPx(activity, 3),
                true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        attachSwipeHelper();
    }

    private void attachSwipeHelper() {
        // Drag flags 0 and swipe flag LEFT mean rows cannot be reordered and only a leftward swipe
        // removes them.
        ItemTouchHelper.SimpleCallback swipeHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            private Drawable background;
            private Drawable deleteIcon;
            private int deleteIconMargin;
            private boolean initiated;

            // The drawing resources are built on the first draw, when the fragment is attached and
            // getResources works; initiated keeps this to a single run.
            private void init() {
                background = new ColorDrawable(0xFFFF1A49);
                deleteIcon = ContextCompat.getDrawable(activity, R.drawable.ic_bin);
                deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                deleteIconMargin = (int) getResources().getDimension(R.dimen.ic_clear_margin);
                initiated = true;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            // The position is read at swipe time, and the database is changed before removeItem
            // while the song is still at that position in the adapter's list.
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                int swipedPosition = viewHolder.getAdapterPosition();
                FavoriteAdapter adapter = (FavoriteAdapter) recyclerView.getAdapter();

                // songs flagged 1 are only unmarked and saved; the others are deleted
                if (adapter.getSongs().get(swipedPosition).getOnline() == 1) {
                    adapter.getSongs().get(swipedPosition).setFavourite(false);
                    database.saveSong(adapter.getSongs().get(swipedPosition));
                } else {
                    database.deleteSong(adapter.getSongs().get(swipedPosition).getPath());
                }

                adapter.removeItem(swipedPosition);
            }

            @Override
            public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View itemView = viewHolder.itemView;
                int itemHeight = itemView.getBottom() - itemView.getTop();

                int intrinsicWidth;
                int intrinsicHeight;

                // A holder whose item is already removed has no position; returning here skips
                // both the background and the row translation done by super.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                if (!initiated) {
                    init();
                }

                // dX is negative when swiping left, so the red area runs from the right edge plus
                // dX to the right edge and grows with the swipe: at dX = -200 it covers the
                // rightmost 200 px.
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(canvas);

                intrinsicWidth = deleteIcon.getIntrinsicWidth();
                intrinsicHeight = deleteIcon.getIntrinsicHeight();

                // The icon sits at the right edge inset by deleteIconMargin and is centred
                // vertically: a 120 px row with a 48 px icon puts its top 36 px below the row top.
                int deleteIconLeft = itemView.getRight() - deleteIconMargin - intrinsicWidth;
                int deleteIconRight = itemView.getRight() - deleteIconMargin;
                int deleteIconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                int deleteIconBottom = deleteIconTop + intrinsicHeight;
                deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);

                deleteIcon.draw(canvas);

                // super draws the row shifted by dX on top of the background and icon.
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        // Binds the swipe callback to this fragment's recycler view.
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(swipeHelperCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }


}
