/*
 * Shows the device's audio artists from the media store in a three-column searchable grid, with a
 * banner ad loaded unless Static.isPremium() is true. The first visible hint with a view present
 * starts LoadArtistsTask. Its background step fills the shared Constant.arrayListOfflineArtist
 * only while that list is empty, and its final step wraps that list in a single adapter. The
 * shared list means a later instance reuses artists that were already queried. Taps pass through
 * Methods.showInterAd, whose callback opens SongByOfflineActivity with the artist's id, name and
 * the artist label.
 */
package com.dorvaza.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvaza.adapter.AdapterArtist;
import com.dorvaza.interfaces.InterAdListener;
import com.dorvaza.item.ItemArtist;
import com.dorvaza.onlinemp3.R;
import com.dorvaza.onlinemp3.SongByOfflineActivity;
import com.dorvaza.utils.Constant;
import com.dorvaza.utils.Methods;
import com.dorvaza.utils.RecyclerItemClickListener;
import com.dorvaza.utils.billing.Static;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class FragmentOFArtist extends Fragment {
    private RecyclerView artistRecyclerView;
    private CircularProgressBar loadingProgress;
    private FrameLayout emptyContainer;
    private SearchView searchView;
    /**
     * Created once by setupAdapter over the shared list; it stays null until the first load
     * finishes.
     */
    private AdapterArtist artistAdapter;
    private Methods methods;
    /**
     * Set only when the adapter is created, so the visible hint stops starting loads after the
     * first success.
     */
    private Boolean dataLoaded = false;
    private String emptyMessage = "";

    public static FragmentOFArtist newInstance(int position) {
        return new FragmentOFArtist();
    }

    /**
     * Queries every artist on external storage with no selection or sort order and appends one
     * ItemArtist per row to the shared list without clearing it. It runs on the task's background
     * thread and calls getActivity there for its content resolver.
     */
    private void loadOfflineArtists() {
        try {
            // Which columns from the provider are needed
            String[] projection = new String[]{
                    MediaStore.Audio.Artists._ID,
                    MediaStore.Audio.Artists.ARTIST
            };
            Cursor c = getActivity().getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projection, null,
                    null, // Selection args (none).
                    null// Sort order.
            );

            // A null or empty cursor adds no rows.
            if (c != null && c.moveToFirst()) {
                do {
                    // Read the artist id and name
                    String artist_ID = String.valueOf(c.getLong(c.getColumnIndex(MediaStore.Audio.Artists._ID)));
                    String artist_name = c.getString(c.getColumnIndex(MediaStore.Audio.Artists.ARTIST));

                    // The last two arguments are the four-character text "null", not null
                    // references.
                    ItemArtist item = new ItemArtist(artist_ID, artist_name, "null", "null");
                    Constant.arrayListOfflineArtist.add(item);
                } while (c.moveToNext());

            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the adapter at most once per instance and marks the data as loaded, then always picks
     * between the grid and the message.
     */
    private void setupAdapter() {
        if (artistAdapter == null) {
            artistAdapter = new AdapterArtist(getActivity(), Constant.arrayListOfflineArtist);
            artistRecyclerView.setAdapter(artistAdapter);
            dataLoaded = true;
        }
        setEmpty();
    }

    /**
     * Filters by the typed text only while the search view is expanded and the adapter exists.
     * Returning false on submit leaves that event to the SearchView.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (artistAdapter != null && !searchView.isIconified()) {
                artistAdapter.getFilter().filter(newText);
                artistAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing the menu first means only this page's search item is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        AdView adView = rootView.findViewById(R.id.adView2);

        // Premium users get the banner hidden with no request made; everyone else gets a default
        // ad request.
        if (Static.isPremium()) {
            adView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
        }

        // The position passed back from showInterAd is resolved through the adapter's getItem.
        methods = new Methods(getActivity(), new InterAdListener() {
            @Override
            public void onClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                intent.putExtra("type", getString(R.string.artist));
                intent.putExtra("id", artistAdapter.getItem(position).getId());
                intent.putExtra("name", artistAdapter.getItem(position).getName());
                startActivity(intent);
            }
        });

        emptyMessage = getString(R.string.err_no_artist_found);

        loadingProgress = rootView.findViewById(R.id.pb_cat);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        artistRecyclerView = rootView.findViewById(R.id.rv_cat);

        // Three columns, where the album page uses two.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        artistRecyclerView.setLayoutManager(gridLayoutManager);
        artistRecyclerView.setItemAnimator(new DefaultItemAnimator());
        artistRecyclerView.setHasFixedSize(true);

        // A tap only forwards the position to showInterAd with an empty type; navigation happens
        // in the callback above.
        artistRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                methods.showInterAd(position, "");
            }
        }));

        // The pager destroys a page's view out of reach and makes it again for the same instance:
        // the new grid gets the adapter already built.
        if (artistAdapter != null) {
            artistRecyclerView.setAdapter(artistAdapter);
            setEmpty();
        }

        // Needed so onCreateOptionsMenu runs and the search listener gets attached.
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Needs the views from onCreateView. For an empty list it replaces the container's contents
     * with a freshly inflated no-data view on each call, so repeated calls never stack copies, and
     * it hides the retry button.
     */
    @SuppressLint("InflateParams")
    public void setEmpty() {
        if (Constant.arrayListOfflineArtist.size() > 0) {
            artistRecyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            artistRecyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);

            emptyContainer.removeAllViews();
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mCustomView = mInflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyMsg = mCustomView.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(emptyMessage);
            (mCustomView.findViewById(R.id.btn_empty_try)).setVisibility(View.GONE);
            emptyContainer.addView(mCustomView);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loading starts only when the page is shown, the grid has been created and no adapter has
        // been built yet; a hint that arrives before onCreateView starts nothing.
        if (isVisibleToUser && artistRecyclerView != null && !dataLoaded) {
            new LoadArtistsTask().execute();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The spinner is shown and the grid and message are hidden on the UI thread, the query runs
     * off it, and adapter setup returns to the UI thread.
     */
    class LoadArtistsTask extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            emptyContainer.setVisibility(View.GONE);
            artistRecyclerView.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        protected String doInBackground(String... args0) {
            // An artist list already filled by an earlier instance is reused without querying
            // again.
            if (Constant.arrayListOfflineArtist.size() == 0) {
                loadOfflineArtists();
            }
            return null;
        }

        protected void onPostExecute(String strFromDoInBg) {
            // If the fragment was detached during the load, the UI steps are skipped and the
            // shared list keeps its rows.
            if (getActivity() != null) {
                setupAdapter();
                loadingProgress.setVisibility(View.GONE);
            }
        }
    }
}
