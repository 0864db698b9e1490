/*
 * Shows a side menu of seven rows and turns each tap into navigation. onCreateView inflates the
 * layout, looks up each row and registers the fragment itself as the one click listener for all of
 * them. onClick then dispatches on the tapped view's id. Most rows start another activity, the
 * sleep-timer row calls back into the host activity, and the share row hands text to
 * DensityUtils.shareText. The fragment keeps no state beyond the row references.
 */
package com.melrozo.carnowcarnowmyanmarlove.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melrozo.carnowcarnowmyanmarlove.FavouriteActivity;
import com.melrozo.carnowcarnowmyanmarlove.FeedbackActivity;
import com.melrozo.carnowcarnowmyanmarlove.MainActivity;
import com.melrozo.carnowcarnowmyanmarlove.MyMusicActivity;
import com.melrozo.carnowcarnowmyanmarlove.MyPlayListLocalActivity;
import com.melrozo.carnowcarnowmyanmarlove.R;
import com.melrozo.carnowcarnowmyanmarlove.SearchActivity;
import com.melrozo.carnowcarnowmyanmarlove.util.DensityUtils;

public class MenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Row references, filled in onCreateView; they stay null until the view has been inflated.
     */
    LinearLayout llMyPlaylist,llMyMusic,llSearch,llShare,llReport,llSleepTime,llHistory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        llShare = (LinearLayout)view.findViewById(R.id.llShare);

        llSleepTime = (LinearLayout)view.findViewById(R.id.llSleepTime);

        llHistory = (LinearLayout)view.findViewById(R.id.llHistory);

        llMyMusic = (LinearLayout)view.findViewById(R.id.llMyMusic);

        llMyPlaylist = (LinearLayout)view.findViewById(R.id.llMyPlaylist);

        llSearch = (LinearLayout)view.findViewById(R.id.llSearch);

        llReport = (LinearLayout)view.findViewById(R.id.llReport);

        // All rows share one listener, so onClick must tell them apart by view id; a new row in
        // the layout needs both a lookup above and a case in the switch.
        llShare.setOnClickListener(this);
        llSleepTime.setOnClickListener(this);
        llHistory.setOnClickListener(this);
        llMyMusic.setOnClickListener(this);
        llMyPlaylist.setOnClickListener(this);
        llSearch.setOnClickListener(this);
        llReport.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // A view id with no case falls through the switch and nothing happens.
        switch (view.getId()){
            case R.id.llSearch:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.llMyMusic:
                openMyMusic();
                break;
            case R.id.llMyPlaylist:
                openMyPlaylist();
                break;
            case R.id.llHistory:
                openHistory(false);
                break;
            case R.id.llSleepTime:
                ((MainActivity)getActivity()).showSleepTimer();
                break;
            case R.id.llShare:
                // The shared text ends with the application_url string followed by this app's own
                // package name, so the value follows whatever package the build uses.
                DensityUtils.shareText(getActivity(),getString(R.string.share)
                ,getString(R.string.application_url)+getActivity().getPackageName());
                break;
            case R.id.llReport:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
        }
    }

    public void openMyMusic() {
        startActivity(new Intent(getActivity(), MyMusicActivity.class));
    }

    public void openMyPlaylist() {
        startActivity(new Intent(getActivity(), MyPlayListLocalActivity.class));
    }

    /**
     * Sends hot under the extra key "TYPE"; the history row in onClick always passes false.
     */
    public void openHistory(boolean hot){
        Intent intent = new Intent(getActivity(), FavouriteActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("TYPE",hot);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
