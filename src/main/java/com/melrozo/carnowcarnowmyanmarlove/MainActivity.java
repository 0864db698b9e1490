/*
 * Builds the start screen: a ViewPager of tabs titled from main_tabs, a TabLayout bound to it, and
 * the shared player panel. Tab 0 is the menu, tab 3 the favourites, and the tabs between are
 * RecycleFragment lists; their HOT argument tells them whether they are the hot one. A fragment
 * lifecycle callback picks up each fragment as its view is created. That lets refreshLists reload
 * the favourites tab after the player or a favourite changes.
 */
package com.melrozo.carnowcarnowmyanmarlove;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.melrozo.carnowcarnowmyanmarlove.dialog.SleepTimerDialog;
import com.melrozo.carnowcarnowmyanmarlove.fragment.FavoriteFragment;
import com.melrozo.carnowcarnowmyanmarlove.fragment.MenuFragment;
import com.melrozo.carnowcarnowmyanmarlove.fragment.RecycleFragment;

/**
 * The app's start: tabs for the menu, the online playlists "hot" and "new", and the favourites,
 * above the player panel.
 */
public class MainActivity extends BaseActivity {
    /**
     * Set by the lifecycle callback rather than by getItem; null until the favourites tab's view
     * has been created.
     */
    private FavoriteFragment favoriteFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Each online list shows its ad once its view exists.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                // Registered non-recursively, so only fragments held directly by this manager are
                // reported, not their child fragments.
                if (f instanceof RecycleFragment)
                    ((RecycleFragment) f).refreshAds();
                else if (f instanceof FavoriteFragment)
                    favoriteFragment = (FavoriteFragment) f;
            }
        }, false);

        final String[] titles = getResources().getStringArray(R.array.main_tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        // With n titles the limit is n - 1, so every page stays in memory once created and the
        // favourites and online lists are ready without being visited.
        pager.setOffscreenPageLimit(titles.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions follow the main_tabs order; positions 1 and 2 both get a
                // RecycleFragment, with HOT true only at 1, and any position above 3 also gets a
                // non-hot RecycleFragment.
                if (position == 0)
                    return new MenuFragment();
                if (position == 3)
                    return new FavoriteFragment();
                Fragment fragment = new RecycleFragment();
                Bundle args = new Bundle();
                args.putBoolean("HOT", position == 1);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);

        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search opens its own screen; other items, including up, fall through to BaseActivity.
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void refreshLists() {
        // Only the favourites tab is reloaded; the online lists keep what they show.
        if (favoriteFragment != null)
            favoriteFragment.reloadFavorites();
    }

    public void refreshPlayer() {
        updatePlayerUi();
    }

    public void showSleepTimer() {
        new SleepTimerDialog(this).show();
    }

    @Override
    protected void refreshList() {
        super.refreshList();
        // Lets BaseActivity's receiver and onResume reload the favourites tab.
        refreshLists();
    }
}
