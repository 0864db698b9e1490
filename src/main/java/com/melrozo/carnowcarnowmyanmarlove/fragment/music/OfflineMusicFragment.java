/*
 * Shows the device's music grouped by album in a grid, loading the albums in the background once
 * the view is created. initRecycler wires an AlbumAdapter to an empty list. loadMusic runs
 * LocalMusicLoader.getAlbums on a worker thread, copies the result into that same list on the main
 * thread and then notifies the adapter. The host activity must be a MyMusicActivity, which
 * supplies the screen width and shows the empty-list message.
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
import com.melrozo.carnowcarnowmyanmarlove.adapter.AlbumAdapter;
import com.melrozo.carnowcarnowmyanmarlove.componentui.GridSpacingItemDecoration;
import com.melrozo.carnowcarnowmyanmarlove.model.Album;
import com.melrozo.carnowcarnowmyanmarlove.service.LocalMusicLoader;

import java.util.ArrayList;
import java.util.List;

public class OfflineMusicFragment extends Fragment {
    View rootView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    public AlbumAdapter adapter;
    private List<Album> albums;
    private MyMusicActivity activity;
    /**
     * Held so onDestroyView can cancel a load that has not finished yet.
     */
    private AsyncTask<Void, Void, List<Album>> loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recycle_off, container, false);
        activity = (MyMusicActivity)getActivity();
        initRecycler(rootView);
        loadMusic();
        return rootView;
    }

    protected void initRecycler(View v){
        albums = new ArrayList<>();
        // The adapter shares the albums list, so showAlbums updates its data in place and only has
        // to notify.
        adapter = new AlbumAdapter(activity,albums);
        recyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        // Cells are half the width used for songs: screenWidth/160 with integer division, so 1080
        // gives 6 columns and 480 gives 3.
        layoutManager = new GridLayoutManager(activity,activity.screenWidth/160);
        recyclerView.setLayoutManager(layoutManager);
        // The spacing is 2 dp, converted to pixels for this device by DensityUtils.dpToPx.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtils.dpToPx(activity,2), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    public void loadMusic(){
        loadTask = new AsyncTask<Void, Void, List<Album>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<Album> doInBackground(Void... voids) {
                return queryAlbums(voids);
            }
            @Override
            protected void onPostExecute(List<Album> result) {
                showAlbums(result);
            }

            protected List<Album> queryAlbums(Void... voids) {
                // Runs on the worker thread through doInBackground, so no views may be touched
                // here.
                return LocalMusicLoader.getAlbums(activity);
            }

            protected void showAlbums(List<Album> list) {
                // A null or empty result keeps whatever albums are already shown and only posts
                // the empty-list message.
                if(list != null && list.size()>0){
                    albums.clear();
                    albums.addAll(list);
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
        // Cancelling with interruption stops the query, and AsyncTask then skips onPostExecute, so
        // views that are being destroyed are never updated.
        loadTask.cancel(true);
        super.onDestroyView();
    }
}
