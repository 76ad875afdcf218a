/*
 * Holds a ViewPager of three child fragments, albums, artists and playlists, linked to a
 * TabLayout. It registers itself with BaseActivity and paints the tab strip with BaseActivity's
 * last background when one exists.
 */
package com.dorvaza.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvaza.onlinemp3.BaseActivity;
import com.dorvaza.onlinemp3.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Home: the device's albums, artists and playlists in tabs.
 */
public class FragmentMain extends Fragment {

    private TabLayout tabLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        ViewPager viewPager = rootView.findViewById(R.id.viewpager);
        viewPager.setAdapter(new TabAdapter(getChildFragmentManager()));
        // setupWithViewPager builds the tabs from the adapter's count and page titles.
        tabLayout.setupWithViewPager(viewPager);
        // The tabs load on setUserVisibleHint(true), which the pager gives the first one before its
        // view exists: it gets it again once the pager has laid out.
        viewPager.post(() -> {
            // The posted runnable can run after the fragment has left its activity; isAdded skips
            // the work then.
            if (isAdded()) {
                for (Fragment page : getChildFragmentManager().getFragments()) {
                    // Only the page currently marked visible is told again, so hidden tabs do not
                    // load early.
                    if (page.getUserVisibleHint()) {
                        page.setUserVisibleHint(true);
                    }
                }
            }
        });
        BaseActivity.setFragmentMain(this);
        setTabLayout();
        return rootView;
    }

    /**
     * Paints the tabs with the theme's gradient once one is set.
     */
    public void setTabLayout() {
        // With no background yet, the tab strip keeps the one from its layout.
        if (BaseActivity.getLastBackground() != null) {
            tabLayout.setBackground(BaseActivity.getLastBackground());
        }
    }

    private class TabAdapter extends FragmentPagerAdapter {

        TabAdapter(FragmentManager manager) {
            // In this mode the pages learn they are shown through setUserVisibleHint rather than
            // through lifecycle states.
            super(manager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Each page gets its position as argument; position 2, and any other, falls to the
            // playlist page.
            switch (position) {
                case 0:
                    return FragmentOFAlbums.newInstance(position);
                case 1:
                    return FragmentOFArtist.newInstance(position);
                default:
                    return FragmentOFPlaylist.newInstance(position);
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow getItem's order: 0 albums, 1 artist, otherwise playlist.
            return getString(position == 0 ? R.string.albums : position == 1 ? R.string.artist : R.string.playlist);
        }
    }
}
