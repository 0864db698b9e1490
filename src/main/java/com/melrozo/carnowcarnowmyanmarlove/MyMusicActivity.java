/*
 * Shows the device's music as tabs titled from my_music_tabs, above the shared player panel.
 * Position 0 is MusicListFragment and every other position is OfflineMusicFragment. refreshData
 * and showMessage are public, so other code can redraw the panel or show a toast through Toaster.
 */
package com.melrozo.carnowcarnowmyanmarlove;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.melrozo.carnowcarnowmyanmarlove.fragment.music.MusicListFragment;
import com.melrozo.carnowcarnowmyanmarlove.fragment.music.OfflineMusicFragment;
import com.melrozo.carnowcarnowmyanmarlove.util.Toaster;

/** The device's music: its songs and its albums, as tabs. */
public class MyMusicActivity extends BaseActivity {
    /**
     * Public, so code outside this class can reach the pager adapter after onCreate.
     */
    public FragmentPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_music);
        setupActionBar(getString(R.string.menu_my_music));

        final String[] titles = getResources().getStringArray(R.array.my_music_tabs);
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gets an OfflineMusicFragment, so extra titles in
                // my_music_tabs would repeat that page.
                return position == 0 ? new MusicListFragment() : new OfflineMusicFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        };
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        // Called last, once the layout that holds the panel is set.
        initViews();
    }

    /** A song's favourite flag changed: the panel shows the stored one. */
    public void refreshData() {
        updatePlayerUi();
    }

    public void showMessage(String message) {
        // Goes through Toaster's shared instance for this context.
        Toaster.getInstance(this).show(message);
    }
}
