/*
 * Lists all songs found on the device in a grid and forwards user actions to the host
 * MyMusicActivity. onCreateView builds the recycler around an empty list. loadMusic then queries
 * LocalMusicLoader on a background thread and fills that same list on the main thread. Clicking a
 * song asks the activity to play it. A change to an item makes the activity refresh its data, then
 * this adapter and the activity's own adapter redraw. The host must be a MyMusicActivity.
 */
package com.melrozo.carnowcarnowmyanmarlove.fragment.music;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrozo.carnowcarnowmyanmarlove.MyMusicActivity;
import com.melrozo.carnowcarnowmyanmarlove.R;
import com.melrozo.carnowcarnowmyanmarlove.util.DensityUtils;
import com.melrozo.carnowcarnowmyanmarlove.adapter.FavoriteAdapter;
import com.melrozo.carnowcarnowmyanmarlove.componentui.GridSpacingItemDecoration;
import com.melrozo.carnowcarnowmyanmarlove.listener.OnItemChangedListener;
import com.melrozo.carnowcarnowmyanmarlove.listener.OnItemClickListener;
import com.melrozo.carnowcarnowmyanmarlove.model.Song;
import com.melrozo.carnowcarnowmyanmarlove.service.LocalMusicLoader;

import java.util.ArrayList;
import java.util.List;

public class MusicListFragment extends Fragment {
    View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    public FavoriteAdapter adapter;
    private List<Song> musicList;
    private MyMusicActivity activity;
    /**
     * Kept so onDestroyView can cancel a load that is still running.
     */
    private AsyncTask<Void, Void, List<Song>> loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recycle_off, container, false);
        // This cast throws ClassCastException in any other host; the callbacks and the load task
        // below all use this reference.
        activity = (MyMusicActivity)getActivity();
        initRecycler(rootView);
        loadMusic();
        return rootView;
    }

    protected void initRecycler(View v){
        musicList = new ArrayList<>();
        // The adapter receives musicList itself, so the later clear and addAll in showMusic change
        // the adapter's data in place and only need a notify.
        adapter = new FavoriteAdapter(activity,musicList, new OnItemChangedListener() {
            @Override
            public void onItemChanged(int position) {
                activity.refreshData();
                adapter.notifyDataSetChanged();
                activity.adapter.notifyDataSetChanged();
            }
        },new OnItemClickListener() {
            @Override
            public void onItemClick(Song song) {
                activity.playSong(song);
            }
        });
        recyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        // The column count is screenWidth divided by 320 with integer division: a screenWidth of
        // 1080 gives 3 columns and 700 gives 2.
        layoutManager = new GridLayoutManager(activity,activity.screenWidth/320);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, DensityUtils.dpToPx(activity,1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    public void loadMusic(){
        loadTask = new AsyncTask<Void, Void, List<Song>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<Song> doInBackground(Void... voids) {
                // Runs off the main thread, so nothing here may touch views; queryMusic only reads
                // through LocalMusicLoader.
                return queryMusic(voids);
            }
            @Override
            protected void onPostExecute(List<Song> result) {
                // Runs on the main thread, and AsyncTask skips it once the task is cancelled, so a
                // load that finishes after onDestroyView never reaches the released views.
                showMusic(result);
            }

            protected List<Song> queryMusic(Void... voids) {
                return LocalMusicLoader.getSongs(activity);
            }

            protected void showMusic(List<Song> list) {
                // A null or empty result leaves the current list untouched and shows the
                // empty-list message instead.
                if(list != null && list.size()>0){
                    musicList.clear();
                    musicList.addAll(list);
                    adapter.notifyDataSetChanged();
                }else
                {
                    activity.showMessage(activity.getString(R.string.empty_list));
                }
                super.onPostExecute(list);
            }
        };
        loadTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Passing true also interrupts the background query thread if it is still running.
        loadTask.cancel(true);
        super.onDestroyView();
    }

    /**
     * The null check lets callers use this before onCreateView has built the adapter.
     */
    public void refreshAdapter() {
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

}
