/*
 * Runs an artist search page by page: loadArtists sends a LoadArtist request for the page in the
 * page field with the query in Constant.search_item, and its listener appends results, advances
 * the page or ends paging. Scrolling near the end asks for the next page, while submitting a query
 * in the menu's SearchView resets paging, cancels the request in flight and starts over. setEmpty
 * chooses between the list and an error or no-data panel based on message. Taps are passed to
 * methods.showInterAd, and the listener given to Methods opens SongByCatActivity for that artist.
 */
package com.dorvaza.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.adapter.AdapterCatNew;
import com.dorvaza.asyncTask.LoadArtist;
import com.dorvaza.interfaces.ArtistListener;
import com.dorvaza.interfaces.InterAdListener;
import com.dorvaza.item.ItemArtist;
import com.dorvaza.onlinemp3.MainActivity;
import com.dorvaza.onlinemp3.R;
import com.dorvaza.onlinemp3.SongByCatActivity;
import com.dorvaza.utils.Constant;
import com.dorvaza.utils.EndlessRecyclerViewScrollListener;
import com.dorvaza.utils.Methods;
import com.dorvaza.utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Paged artist-only search results in a list, with load-more on scroll; a tap opens the artist's
 * songs.
 */
public class FragmentSearchArtist extends Fragment {

    /**
     * Created in onCreateView before the first loadArtists, which needs it for the network check
     * and the request body.
     */
    private Methods methods;
    private RecyclerView rv_artist;
    private AdapterCatNew adapterArtist;
    private ArrayList<ItemArtist> arrayList_artist;
    private ProgressBar progressBar;
    private FrameLayout fl_empty;
    /**
     * Text of the empty panel; setEmpty also compares it with string resources to pick the panel's
     * layout.
     */
    private String message;

    // As in FragmentSearchAlbums: the next page, paging over, a request in flight, append or new adapter.
    private int page = 1;
    private Boolean isOver = false, isScroll = false, isLoadMore = false;
    // The request last started, cancelled by a new query so that its answer does not join the new list.
    private LoadArtist loadTask;

    /**
     * Submitting restarts the search; typing alone does nothing, and returning false from
     * onQueryTextChange leaves that to SearchView.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (methods.isNetworkAvailable()) {
                page = 1;
                isScroll = false;
                isOver = false;
                isLoadMore = false;
                // A cancelled AsyncTask skips onPostExecute, so the old request's onEnd never adds
                // to the new list.
                if (loadTask != null) {
                    loadTask.cancel(true);
                }

                // loadArtists passes this shared query to getAPIRequest; spaces are encoded, so
                // "red hot" becomes "red%20hot".
                Constant.search_item = query.replace(" ", "%20");
                // Emptying the list clears the screen once notified and makes onStart show the
                // full-screen spinner for the new first page.
                arrayList_artist.clear();

                if (adapterArtist != null) {
                    adapterArtist.notifyDataSetChanged();
                }

                loadArtists();

            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Cleared so the host's items are replaced by the search menu rather than added to.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_category_list, container, false);

        methods = new Methods(getActivity(), new InterAdListener() {
            @Override
            public void onClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.artist));
                intent.putExtra("id", adapterArtist.getItem(position).getId());
                intent.putExtra("name", adapterArtist.getItem(position).getName());
                startActivity(intent);
            }
        });
        // Requires the host to be MainActivity with an action bar; otherwise the cast or
        // requireNonNull throws.
        Objects.requireNonNull(((MainActivity) getActivity()).getSupportActionBar()).setTitle(getString(R.string.search_artist));

        // A new list for each created view; the adapter later shares this instance.
        arrayList_artist = new ArrayList<>();

        fl_empty = root.findViewById(R.id.fl_empty);
        progressBar = root.findViewById(R.id.progress_bar);

        rv_artist = root.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv_artist.setLayoutManager(layoutManager);
        rv_artist.setItemAnimator(new DefaultItemAnimator());
        rv_artist.setHasFixedSize(true);

        rv_artist.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // isLoadMore blocks a second request while one is pending, and isOver stops paging
                // after an empty page.
                if (!isOver && !isLoadMore) {
                    isLoadMore = true;
                    // Posted, so the load runs after the current scroll callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Marks the load as a later page, so showArtists notifies the existing
                            // adapter instead of making a new one.
                            isScroll = true;
                            loadArtists();
                        }
                    }, 0);
                }
            }
        });

        rv_artist.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                methods.showInterAd(position, "");
            }
        }));

        // The first page is requested with whatever Constant.search_item already holds.
        loadArtists();
        setHasOptionsMenu(true);

        return root;
    }

    /**
     * Requests the page held in the page field; page advances only when a non-empty page arrives.
     */
    private void loadArtists() {
        if (methods.isNetworkAvailable()) {
            @SuppressLint("StaticFieldLeak")
            LoadArtist loadArtist = new LoadArtist(new ArtistListener() {
                @Override
                public void onStart() {
                    // The full-screen spinner is for the first page only.
                    if (arrayList_artist.size() == 0) {
                        fl_empty.setVisibility(View.GONE);
                        rv_artist.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String success, String verifyStatus, String message1, ArrayList<ItemArtist> arrayList) {
                    // onEnd can arrive after the fragment is detached; the result is then dropped
                    // and no view is touched.
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            // A status of "-1" shows the verify dialog with the server's message
                            // instead of results.
                            if (!verifyStatus.equals("-1")) {
                                // An empty page ends paging; on the first page it shows the no-artist panel.
                                if (arrayList.size() == 0) {
                                    isOver = true;
                                    message = getString(R.string.err_no_artist_found);
                                    setEmpty();
                                } else {
                                    // Example: page 1 returns 20 artists, so page becomes 2 and a
                                    // new adapter shows them; the next scroll asks for page 2, and
                                    // if that is empty isOver is set, but setEmpty keeps the list
                                    // because 20 rows remain.
                                    page = page + 1;
                                    arrayList_artist.addAll(arrayList);
                                    showArtists();
                                }
                            } else {
                                methods.getVerifyDialog(getString(R.string.error_unauth_access), message1);
                            }
                        } else {
                            // isOver stays false here, so a later scroll or the retry button asks
                            // for the same page; with rows already shown, setEmpty leaves the list
                            // visible.
                            message = getString(R.string.err_server);
                            setEmpty();
                        }
                        // Reached for every outcome while attached, so the spinner hides and
                        // further loads are allowed again.
                        progressBar.setVisibility(View.GONE);
                        isLoadMore = false;
                    }
                }
            }, methods.getAPIRequest("song_search", page, "", "", Constant.search_item, "artist", "", "", "", "", "", "", "", "", "", "", "", null));

            loadArtist.execute();
            // Kept so that a newly submitted query can cancel it.
            loadTask = loadArtist;

        } else {
            message = getString(R.string.err_internet_not_conn);
            setEmpty();
            // Cleared here too, or scrolling could never request again after an offline attempt.
            isLoadMore = false;
        }
    }

    private void showArtists() {
        // The first page of a query gets a new adapter; later pages are already in the shared list.
        if (!isScroll) {
            adapterArtist = new AdapterCatNew(getActivity(), arrayList_artist);
            rv_artist.setAdapter(adapterArtist);
            // Switches from the spinner or an earlier panel to the list.
            setEmpty();
        } else {
            // notifyDataSetChanged rebinds every row, not only the appended ones.
            adapterArtist.notifyDataSetChanged();
        }
    }

    /**
     * Shows the list when any artist is loaded; otherwise the panel for message, whose button
     * tries the same page again.
     */
    public void setEmpty() {
        if (arrayList_artist.size() > 0) {
            rv_artist.setVisibility(View.VISIBLE);
            fl_empty.setVisibility(View.GONE);
        } else {
            rv_artist.setVisibility(View.GONE);
            fl_empty.setVisibility(View.VISIBLE);
            fl_empty.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewlayout;
            // The layout is chosen by comparing message with the internet and server strings; any
            // other text, such as the no-artist message, gets the no-data layout.
            if (message.equals(getString(R.string.err_internet_not_conn))) {
                viewlayout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (message.equals(getString(R.string.err_server))) {
                viewlayout = inflater.inflate(R.layout.layout_err_server, null);
            } else {
                viewlayout = inflater.inflate(R.layout.layout_err_nodata, null);
            }

            // All three panel layouts are expected to contain tv_empty_msg and btn_empty_try.
            TextView tv_msg = viewlayout.findViewById(R.id.tv_empty_msg);
            tv_msg.setText(message);

            viewlayout.findViewById(R.id.btn_empty_try).setOnClickListener(v -> loadArtists());
            fl_empty.addView(viewlayout);
        }
    }
}
