/*
 * Shows album search results in a two-column grid, loaded page by page through the song_search
 * request with the album type and Constant.search_item as the text. page, isScroll, isOver and
 * isLoadMore track the paging. The first answer builds the adapter, each later page fetched by the
 * endless scroll listener only notifies it, and an empty page marks the end. A submitted query
 * resets all four, cancels the running LoadAlbums and starts again from page 1. setEmpty switches
 * between the grid and an error panel chosen from the message field, and tapping an album goes
 * through Methods.showInterAd to a listener that opens SongByCatActivity.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.adapter.AdapterAlbums;
import com.dorvaza.asyncTask.LoadAlbums;
import com.dorvaza.interfaces.AlbumsListener;
import com.dorvaza.interfaces.InterAdListener;
import com.dorvaza.item.ItemAlbums;
import com.dorvaza.onlinemp3.MainActivity;
import com.dorvaza.onlinemp3.R;
import com.dorvaza.onlinemp3.SongByCatActivity;
import com.dorvaza.utils.Constant;
import com.dorvaza.utils.EndlessRecyclerViewScrollListener;
import com.dorvaza.utils.Methods;
import com.dorvaza.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Objects;

public class FragmentSearchAlbums extends Fragment {

    private Methods methods;
    private RecyclerView rv_albums;
    private AdapterAlbums adapterAlbums;
    private ArrayList<ItemAlbums> arrayList_album;
    private CircularProgressBar progressBar;
    private FrameLayout fl_empty;
    private String message;

    /**
     * page is the next page to request and rises only after a page returns items. isOver stops
     * paging once a page comes back empty, isScroll makes showAlbums notify instead of rebuilding
     * the adapter, and isLoadMore blocks a second request while one is running.
     */
    private int page = 1;
    private Boolean isOver = false, isScroll = false, isLoadMore = false;
    // The request last started, cancelled by a new query so that its answer does not join the new list.
    private LoadAlbums loadTask;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (methods.isNetworkAvailable()) {
                // Resetting the paging state makes the next answer build a fresh adapter, e.g.
                // after scrolling to page 4, a new query asks for page 1 again.
                page = 1;
                isScroll = false;
                isOver = false;
                isLoadMore = false;
                if (loadTask != null) {
                    loadTask.cancel(true);
                }

                // Spaces are encoded as %20 before the text is stored for this and all later page
                // requests.
                Constant.search_item = query.replace(" ", "%20");
                arrayList_album.clear();

                if (adapterAlbums != null) {
                    adapterAlbums.notifyDataSetChanged();
                }

                loadAlbums();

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
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        @SuppressLint("CutPasteId") SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_albums, container, false);

        // The position from a grid tap is resolved through the adapter's getItem rather than
        // through arrayList_album, and always opens SongByCatActivity as an album.
        methods = new Methods(getActivity(), new InterAdListener() {
            @Override
            public void onClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.albums));
                intent.putExtra("id", Objects.requireNonNull(adapterAlbums.getItem(position)).getId());
                intent.putExtra("name", adapterAlbums.getItem(position).getName());
                startActivity(intent);
            }
        });
        Objects.requireNonNull(((MainActivity) getActivity()).getSupportActionBar()).setTitle(getString(R.string.search_albums));

        arrayList_album = new ArrayList<>();

        fl_empty = root.findViewById(R.id.fl_empty);
        progressBar = root.findViewById(R.id.pb_albums);

        rv_albums = root.findViewById(R.id.rv_albums);
        // Two columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        rv_albums.setLayoutManager(gridLayoutManager);
        rv_albums.setItemAnimator(new DefaultItemAnimator());
        rv_albums.setHasFixedSize(true);

        // Ignored once the results are over or while a page is loading. Otherwise isLoadMore is
        // set first, so repeated scroll events queue only one request, and the load is posted to
        // the current looper with isScroll set so that showAlbums appends.
        rv_albums.addOnScrollListener(new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                if (!isOver && !isLoadMore) {
                    isLoadMore = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isScroll = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });

        rv_albums.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                methods.showInterAd(position, "");
            }
        }));

        loadAlbums();
        setHasOptionsMenu(true);

        return root;
    }

    private void loadAlbums() {
        if (methods.isNetworkAvailable()) {
            // The request is built each time loadAlbums runs, so it carries the current page and
            // search text.
            @SuppressLint("StaticFieldLeak")
            LoadAlbums loadAlbums = new LoadAlbums(new AlbumsListener() {
                @Override
                public void onStart() {
                    // Only on the first page, when the list is still empty, are the grid hidden
                    // and the spinner shown; later pages load without hiding the rows already on
                    // screen.
                    if (arrayList_album.size() == 0) {
                        arrayList_album.clear();
                        fl_empty.setVisibility(View.GONE);
                        rv_albums.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String success, String verifyStatus, String message1, ArrayList<ItemAlbums> arrayList) {
                    if (getActivity() != null) {
                        if (success.equals("1")) {
                            // A verifyStatus of "-1" shows the access dialog with the server's
                            // message and leaves the list unchanged.
                            if (!verifyStatus.equals("-1")) {
                                // An empty page ends paging. With nothing loaded before, setEmpty
                                // shows the no-albums panel; otherwise it keeps the grid.
                                // hideHeader is wrapped because it throws when no adapter exists
                                // yet.
                                if (arrayList.size() == 0) {
                                    isOver = true;
                                    message = getString(R.string.err_no_albums_found);
                                    try {
                                        adapterAlbums.hideHeader();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    setEmpty();
                                } else {
                                    // page advances only when items arrive, e.g. after page 1
                                    // returns items, the next scroll asks for page 2.
                                    page = page + 1;
                                    arrayList_album.addAll(arrayList);
                                    showAlbums();
                                }
                            } else {
                                methods.getVerifyDialog(getString(R.string.error_unauth_access), message1);
                            }
                        } else {
                            message = getString(R.string.err_server);
                            setEmpty();
                        }
                        progressBar.setVisibility(View.GONE);
                        // Cleared so that the next scroll may request another page.
                        isLoadMore = false;
                    }
                }
            }, methods.getAPIRequest("song_search", page, "", "", Constant.search_item, "album", "", "", "", "", "", "", "", "", "", "", "", null));

            loadAlbums.execute();
            loadTask = loadAlbums;

        } else {
            message = getString(R.string.err_internet_not_conn);
            setEmpty();
            // Cleared here too, so a later scroll can try again once the network returns.
            isLoadMore = false;
        }
    }

    /**
     * Builds and attaches a new adapter for a first page, or only notifies the existing adapter
     * when a scroll appended items to the shared list.
     */
    private void showAlbums() {

        if (!isScroll) {
            adapterAlbums = new AdapterAlbums(getActivity(), arrayList_album, true);
            rv_albums.setAdapter(adapterAlbums);
            setEmpty();
        } else {
            adapterAlbums.notifyDataSetChanged();
        }
    }

    /**
     * Shows the grid when any album is loaded. Otherwise it replaces the empty panel's content
     * with the no-data, internet or server layout matching message, showing that text with a retry
     * button that calls loadAlbums again.
     */
    public void setEmpty() {
        if (arrayList_album.size() > 0) {
            rv_albums.setVisibility(View.VISIBLE);
            fl_empty.setVisibility(View.GONE);
        } else {
            rv_albums.setVisibility(View.GONE);
            fl_empty.setVisibility(View.VISIBLE);
            fl_empty.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewlayout = null;
            if (message.equals(getString(R.string.err_no_albums_found))) {
                viewlayout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (message.equals(getString(R.string.err_internet_not_conn))) {
                viewlayout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (message.equals(getString(R.string.err_server))) {
                viewlayout = inflater.inflate(R.layout.layout_err_server, null);
            }

            assert viewlayout != null;
            TextView tv_msg = viewlayout.findViewById(R.id.tv_empty_msg);
            tv_msg.setText(message);

            View btn_try = viewlayout.findViewById(R.id.btn_empty_try);
            btn_try.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAlbums();
                }
            });
            fl_empty.addView(viewlayout);
        }
    }

}
