/*
 * Shows the device's audio albums from the media store in a two-column searchable grid, loading
 * them the first time the page becomes visible with its view in place. setUserVisibleHint starts
 * LoadAlbumsTask. Its background step fills the shared Constant.arrayListOfflineAlbums only while
 * that list is empty, and its final step builds the adapter over that same list. Because the list
 * is shared, a later instance finds it already filled and skips the query. A tap goes through
 * Methods.showInterAd, whose callback opens SongByOfflineActivity for the tapped album.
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

import com.dorvaza.adapter.AdapterAlbums;
import com.dorvaza.interfaces.InterAdListener;
import com.dorvaza.item.ItemAlbums;
import com.dorvaza.onlinemp3.R;
import com.dorvaza.onlinemp3.SongByOfflineActivity;
import com.dorvaza.utils.Constant;
import com.dorvaza.utils.Methods;
import com.dorvaza.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class FragmentOFAlbums extends Fragment {

    private RecyclerView albumRecyclerView;
    private CircularProgressBar loadingProgress;
    private FrameLayout emptyContainer;
    private SearchView searchView;
    private AdapterAlbums albumAdapter;
    /**
     * Filled from a string resource in onCreateView and shown by setEmpty when there are no
     * albums.
     */
    private String emptyMessage = "";
    private Methods methods;
    /**
     * Becomes true only when setupAdapter creates the adapter; while false, each visible hint with
     * a view present starts a new load task.
     */
    private Boolean dataLoaded = false;

    public static FragmentOFAlbums newInstance(int position) {
        return new FragmentOFAlbums();
    }

    /**
     * Queries every album on external storage with no selection and no sort order, and appends one
     * ItemAlbums per row to the shared list without clearing it first. Callers only run it while
     * that list is empty. It runs on the task's background thread, so it takes a context captured
     * earlier instead of calling getActivity.
     */
    private void loadOfflineAlbums(Context context) {
        // Which columns from the provider are needed
        String[] projection = new String[]{
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS
        };
        // The query can return null; the check below treats a null cursor and an empty one
        // (moveToFirst false) the same way, and adds nothing for either.
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, null,
                null, // Selection args (none).
                null// Sort order.
        );

        if (c != null && c.moveToFirst()) {
            do {
                // Read the album id, name, artist and the album art path
                String album_ID = String.valueOf(c.getLong(c.getColumnIndex(MediaStore.Audio.Albums._ID)));
                String album_name = c.getString(c.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                String album_path = "file://" + c.getString(c.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                String album_artist = c.getString(c.getColumnIndex(MediaStore.Audio.Albums.ARTIST));

                // The same art URI is passed for both image arguments, and the last argument is an
                // empty string.
                Constant.arrayListOfflineAlbums.add(new ItemAlbums(album_ID, album_name, album_path, album_path, album_artist, ""));
            } while (c.moveToNext());
        }
        // The cursor is closed whether or not it had rows; only a null cursor is skipped.
        if (c != null) {
            c.close();
        }
    }

    /**
     * Creates the adapter at most once per instance, over the shared list itself, so filters and
     * later reads see the same data. Setting dataLoaded here stops later visibility changes from
     * starting new loads. setEmpty runs on every call to choose between the grid and the message.
     */
    private void setupAdapter() {
        if (albumAdapter == null) {
            albumAdapter = new AdapterAlbums(getActivity(), Constant.arrayListOfflineAlbums, false);
            albumRecyclerView.setAdapter(albumAdapter);
            dataLoaded = true;
        }
        setEmpty();
    }

    /**
     * Filters as the user types. Returning false on submit leaves the submit to the SearchView's
     * default handling, and returning true on change marks the text event as handled.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) { return false; }

        @Override
        public boolean onQueryTextChange(String newText) {
            // searchView is assigned in onCreateOptionsMenu before this listener is attached.
            // Until the adapter exists, typing has no effect.
            if (albumAdapter != null && !searchView.isIconified()) {
                albumAdapter.getFilter().filter(newText);
                albumAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing first leaves only this page's search item in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The collapse-action-view flag lets the item expand into the SearchView and fold back to
        // an icon.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);

        // The callback gets back the position given to showInterAd and looks it up through the
        // adapter's getItem, not the shared list.
        methods = new Methods(getActivity(), new InterAdListener() {
            @Override
            public void onClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                intent.putExtra("id", albumAdapter.getItem(position).getId());
                intent.putExtra("name", albumAdapter.getItem(position).getName());
                // The localized albums label is sent as the type, next to the album's id and name.
                intent.putExtra("type", getString(R.string.albums));
                startActivity(intent);
            }
        });

        emptyMessage = getString(R.string.err_no_albums_found);

        loadingProgress = rootView.findViewById(R.id.pb_albums);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        albumRecyclerView = rootView.findViewById(R.id.rv_albums);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        albumRecyclerView.setLayoutManager(gridLayoutManager);
        albumRecyclerView.setItemAnimator(new DefaultItemAnimator());
        albumRecyclerView.setHasFixedSize(true);

        // A tap only hands the position to showInterAd with an empty type; the activity is opened
        // from the callback above.
        albumRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                methods.showInterAd(position, "");
            }
        }));

        // The pager destroys a page's view out of reach and makes it again for the same instance:
        // the new grid gets the adapter already built.
        if (albumAdapter != null) {
            albumRecyclerView.setAdapter(albumAdapter);
            setEmpty();
        }

        // Without this call, onCreateOptionsMenu would not run and the search view would never be
        // set up.
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Uses the views from onCreateView, so it must not run before them. When the list is empty, it
     * rebuilds the no-data view on each call, clearing the container first so repeated calls leave
     * one copy, and it hides the retry button.
     */
    @SuppressLint("InflateParams")
    public void setEmpty() {
        if (Constant.arrayListOfflineAlbums.size() > 0) {
            albumRecyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            albumRecyclerView.setVisibility(View.GONE);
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
        // A visible hint that arrives before onCreateView starts nothing, because the grid is
        // still null. Once the adapter exists, the hint does nothing.
        if (isVisibleToUser && albumRecyclerView != null && !dataLoaded) {
            new LoadAlbumsTask().execute();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The steps run in order: hide the grid and message and show the spinner on the UI thread,
     * query in the background, then set up the adapter back on the UI thread.
     */
    class LoadAlbumsTask extends AsyncTask<String, String, String> {
        // Taken while attached: the fragment may be detached by the time the query runs.
        private final Context context = getActivity().getApplicationContext();

        protected void onPreExecute() {
            emptyContainer.setVisibility(View.GONE);
            albumRecyclerView.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        protected String doInBackground(String... args0) {
            // A list already filled by an earlier instance is reused without querying again; the
            // null result carries nothing forward.
            if (Constant.arrayListOfflineAlbums.size() == 0) {
                loadOfflineAlbums(context);
            }
            return null;
        }

        protected void onPostExecute(String strFromDoInBg) {
            // If the fragment was detached while loading, adapter setup and hiding the spinner are
            // skipped, but the filled shared list stays for the next instance.
            if (getActivity() != null) {
                setupAdapter();
                loadingProgress.setVisibility(View.GONE);
            }
        }
    }
}
