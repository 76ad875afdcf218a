/*
 * Shows one combined search screen with three horizontal rows for songs, artists and albums, all
 * filled from a single song_search request that uses Constant.search_item as its search text.
 * onCreateView wires the views and starts the first load. A query submitted in the options-menu
 * SearchView rewrites Constant.search_item, cancels the running LoadSearch, clears the three lists
 * and loads again. The LoadSearch callbacks append the results to the fragment's lists, set the
 * count labels and rebuild the adapters; setEmpty then decides from the list sizes and the message
 * field which sections or which error panel are visible. Tapping a song hands the whole song list
 * to PlayerService through Constant, tapping an artist or album goes through Methods.showInterAd
 * to a listener that opens SongByCatActivity, and the section labels push a dedicated search
 * fragment onto the back stack.
 */
package com.dorvaza.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.adapter.AdapterAlbumsHome;
import com.dorvaza.adapter.AdapterArtistHome;
import com.dorvaza.adapter.AdapterRecent;
import com.dorvaza.asyncTask.LoadSearch;
import com.dorvaza.interfaces.ClickListenerPlayList;
import com.dorvaza.interfaces.InterAdListener;
import com.dorvaza.interfaces.SearchListener;
import com.dorvaza.item.ItemAlbums;
import com.dorvaza.item.ItemArtist;
import com.dorvaza.item.ItemSong;
import com.dorvaza.onlinemp3.MainActivity;
import com.dorvaza.onlinemp3.PlayerService;
import com.dorvaza.onlinemp3.R;
import com.dorvaza.onlinemp3.SongByCatActivity;
import com.dorvaza.utils.Constant;
import com.dorvaza.utils.Methods;
import com.dorvaza.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Objects;

public class FragmentSearch extends Fragment {

    /**
     * Created in onCreateView before any load or click, because it both checks the network and
     * carries the listener that opens SongByCatActivity after showInterAd.
     */
    private Methods methods;
    private RecyclerView rv_artist, rv_album, rv_song;
    private AdapterRecent adapterRecent;
    private AdapterArtistHome adapterArtist;
    private AdapterAlbumsHome adapterAlbums;

    /**
     * Owned here and handed by reference to the adapters, so clearing or appending to these lists
     * changes what the adapters show once they are notified.
     */
    private ArrayList<ItemSong> arrayList_song;
    private ArrayList<ItemArtist> arrayList_artist;
    private ArrayList<ItemAlbums> arrayList_album;
    private LinearLayout ll_song, ll_artist, ll_album;
    private TextView tv_song_all, tv_album, tv_artist;

    private TextView tv_artist_tot, tv_albums_tot, tv_songs_tot;
    private LinearLayout ll_search;
    private CircularProgressBar progressBar;
    private FrameLayout fl_empty;
    /**
     * Set before every setEmpty call, which compares it against the no-data, internet and server
     * strings to pick the error layout to inflate.
     */
    private String message;
    private SearchView searchView;
    // The search last started, cancelled by a new query so that its answer does not join the new lists.
    private LoadSearch loadTask;

    /**
     * Attached to the SearchView in onCreateOptionsMenu; only a submitted query starts a search,
     * and typing alone does nothing.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (methods.isNetworkAvailable()) {

                // Spaces are encoded before the text is stored, e.g. "red sky" becomes
                // "red%20sky"; the stored value is read by every later request, including the one
                // behind the retry button.
                Constant.search_item = query.replace(" ", "%20");
                if (loadTask != null) {
                    loadTask.cancel(true);
                }

                // All three lists are emptied and their adapters notified, so the old rows
                // disappear before the new request starts, while the adapters keep pointing at
                // these same lists.
                arrayList_song.clear();
                arrayList_artist.clear();
                arrayList_album.clear();

                // The adapters stay null until the first successful load reaches setAdapters,
                // hence the checks.
                if (adapterRecent != null) {
                    adapterRecent.notifyDataSetChanged();
                }
                if (adapterAlbums != null) {
                    adapterAlbums.notifyDataSetChanged();
                }
                if (adapterArtist != null) {
                    adapterArtist.notifyDataSetChanged();
                }

                loadSearchResults();

            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }

            // Returning true tells SearchView that the submit was handled, whether or not a search
            // started.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves text changes to the SearchView's default handling.
            return false;
        }
    };

    /**
     * Starts one LoadSearch for page 1 of song_search with Constant.search_item as the text.
     * Without network it sets the internet message and shows the empty panel instead. It is called
     * on view creation, on query submit and from the retry button.
     */
    private void loadSearchResults() {
        if (methods.isNetworkAvailable()) {

            @SuppressLint("StaticFieldLeak")
            LoadSearch loadSearch = new LoadSearch(new SearchListener() {
                @Override
                public void onStart() {
                    // Hides both the results block and the empty panel so only the spinner shows
                    // while the request runs; only the song list is cleared at this point.
                    arrayList_song.clear();
                    fl_empty.setVisibility(View.GONE);
                    ll_search.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd(String success, ArrayList<ItemSong> arrayList_song1, ArrayList<ItemArtist> arrayList_artist1, ArrayList<ItemAlbums> arrayList_album1) {
                    // The answer can arrive after the fragment has left its activity; in that case
                    // only the spinner below is touched.
                    if (getActivity() != null) {
                        // "1" marks a successful answer. The no-data text is stored first so that
                        // setEmpty, reached through setAdapters, shows that panel when all three
                        // lists come back empty.
                        if (success.equals("1")) {
                            message = getString(R.string.err_no_data_found);

                            arrayList_song.addAll(arrayList_song1);
                            arrayList_artist.addAll(arrayList_artist1);
                            arrayList_album.addAll(arrayList_album1);

                            // Counts appear in brackets, e.g. three albums give "(3)".
                            tv_albums_tot.setText("(" + arrayList_album.size() + ")");
                            tv_artist_tot.setText("(" + arrayList_artist.size() + ")");
                            tv_songs_tot.setText("(" + arrayList_song.size() + ")");

                            setAdapters();
                        } else {
                            try {
                                // If no context is available, requireNonNull throws and the
                                // message falls back to an empty string.
                                message = Objects.requireNonNull(getContext()).getString(R.string.err_server);
                            } catch (Exception e) {
                                message = "";
                            }
                            setEmpty();
                        }
                    }

                    // Runs whether or not the activity is still attached.
                    progressBar.setVisibility(View.GONE);
                }
            }, methods.getAPIRequest("song_search", 1, "", "", Constant.search_item, "", "", "", "", "", "", "", "", "", "", "", "", null));

            loadSearch.execute();
            loadTask = loadSearch;

        } else {
            message = getString(R.string.err_internet_not_conn);
            setEmpty();
        }
    }

    /**
     * Builds fresh adapters over the shared lists after each successful load, attaches them to the
     * three rows, then lets setEmpty choose which sections to show.
     */
    private void setAdapters() {

        adapterRecent = new AdapterRecent(getActivity(), arrayList_song, new ClickListenerPlayList() {

            @Override
            public void onClick(int pos) {
                // Playback state is shared through Constant: the play queue is replaced by a copy
                // of the current search songs and playPos records the tapped position, before
                // PlayerService is sent the play action.
                Constant.isOnline = true;
                Constant.arrayList_play.clear();
                Constant.arrayList_play.addAll(arrayList_song);
                Constant.isNewAdded = true;
                Constant.playPos = pos;

                // start playing
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }

            @Override
            public void onItemZero() {
            }
        });
        rv_song.setAdapter(adapterRecent);

        adapterArtist = new AdapterArtistHome(arrayList_artist);
        rv_artist.setAdapter(adapterArtist);

        adapterAlbums = new AdapterAlbumsHome(arrayList_album);
        rv_album.setAdapter(adapterAlbums);

        setEmpty();
    }

    /**
     * Replaces any existing items with the search menu and hooks its SearchView to queryListener;
     * this runs because setHasOptionsMenu(true) is called at the end of onCreateView.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The item shows in the action bar when there is room and expands into its SearchView when
        // tapped.
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.activity_search, container, false);

        // Receives the position and section label that the row click listeners pass to
        // showInterAd, and opens SongByCatActivity with the matching artist or album id and name;
        // any other label opens it with no extras.
        methods = new Methods(getActivity(), new InterAdListener() {
            @Override
            public void onClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                if (type.equals(getString(R.string.artist))) {
                    intent.putExtra("type", getString(R.string.artist));
                    intent.putExtra("id", arrayList_artist.get(position).getId());
                    intent.putExtra("name", arrayList_artist.get(position).getName());
                } else if (type.equals(getString(R.string.albums))) {
                    intent.putExtra("type", getString(R.string.albums));
                    intent.putExtra("id", arrayList_album.get(position).getId());
                    intent.putExtra("name", arrayList_album.get(position).getName());
                }
                startActivity(intent);
            }
        });
        // Casts the host to MainActivity and requires an action bar, whose title becomes the
        // search string.
        Objects.requireNonNull(((MainActivity) getActivity()).getSupportActionBar()).setTitle(getString(R.string.search));

        // Created before loadSearchResults at the end of this method, which appends to them.
        arrayList_song = new ArrayList<>();
        arrayList_artist = new ArrayList<>();
        arrayList_album = new ArrayList<>();

        LinearLayout ll_adView = root.findViewById(R.id.ll_adView);
        LinearLayout ll_adView_2 = root.findViewById(R.id.ll_adView2);
        // Each of the two ad containers gets its own banner.
        methods.showBannerAd(ll_adView);
        methods.showBannerAd(ll_adView_2);

        fl_empty = root.findViewById(R.id.fl_empty);
        progressBar = root.findViewById(R.id.pb_search);

        rv_artist = root.findViewById(R.id.rv_search_artist);
        // All three rows scroll horizontally; setHasFixedSize tells RecyclerView that its own size
        // does not depend on the adapter contents.
        LinearLayoutManager layoutManager_artist = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rv_artist.setLayoutManager(layoutManager_artist);
        rv_artist.setItemAnimator(new DefaultItemAnimator());
        rv_artist.setHasFixedSize(true);

        rv_album = root.findViewById(R.id.rv_search_albums);
        LinearLayoutManager layoutManager_album = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rv_album.setLayoutManager(layoutManager_album);
        rv_album.setItemAnimator(new DefaultItemAnimator());
        rv_album.setHasFixedSize(true);

        rv_song = root.findViewById(R.id.rv_search_songs);
        LinearLayoutManager layoutManager_song = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rv_song.setLayoutManager(layoutManager_song);
        rv_song.setItemAnimator(new DefaultItemAnimator());
        rv_song.setHasFixedSize(true);

        ll_search = root.findViewById(R.id.ll_search);

        ll_song = root.findViewById(R.id.ll_search_song);
        ll_artist = root.findViewById(R.id.ll_search_artist);
        ll_album = root.findViewById(R.id.ll_search_albums);

        tv_artist_tot = root.findViewById(R.id.tv_search_artist_tot);
        tv_albums_tot = root.findViewById(R.id.tv_search_albums_tot);
        tv_songs_tot = root.findViewById(R.id.tv_search_songs_tot);

        tv_artist = root.findViewById(R.id.tv_search_artist);
        tv_song_all = root.findViewById(R.id.tv_search_songs_all);
        tv_album = root.findViewById(R.id.tv_search_albums);

        // Row taps go through showInterAd with the section label, which reaches the
        // InterAdListener given to Methods above.
        rv_artist.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                methods.showInterAd(position, getString(R.string.artist));
            }
        }));

        rv_album.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                methods.showInterAd(position, getString(R.string.albums));
            }
        }));

        // Opens the full song search. The new fragment is added into R.id.fragment and the current
        // one is hidden rather than replaced, so going back shows these results unchanged. The
        // fragment hidden is the one at the index equal to the back stack count, e.g. with no
        // entries, the first fragment in the manager.
        tv_song_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragmentSearch = new FragmentSearchSong();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(Objects.requireNonNull(getFragmentManager()).getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, fragmentSearch, getString(R.string.search_songs));
                transaction.addToBackStack(getString(R.string.search_songs));
                transaction.commit();
            }
        });

        // Same transaction as the songs label, opening the full artist search.
        tv_artist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragmentSearch = new FragmentSearchArtist();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(Objects.requireNonNull(getFragmentManager()).getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, fragmentSearch, getString(R.string.search_artist));
                transaction.addToBackStack(getString(R.string.search_artist));
                transaction.commit();
            }
        });

        // Same transaction as the songs label, opening the full album search.
        tv_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragmentSearch = new FragmentSearchAlbums();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(Objects.requireNonNull(getFragmentManager()).getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, fragmentSearch, getString(R.string.search_albums));
                transaction.addToBackStack(getString(R.string.search_albums));
                transaction.commit();
            }
        });

        // The first load runs with whatever Constant.search_item already holds, before the menu
        // and its SearchView exist.
        loadSearchResults();
        setHasOptionsMenu(true);

        return root;
    }

    /**
     * Shows the results block with one section for each non-empty list. When all three lists are
     * empty, it fills the empty panel with the error layout chosen by comparing message to the
     * no-data, internet and server strings.
     */
    public void setEmpty() {
        if (arrayList_song.size() > 0 || arrayList_album.size() > 0 || arrayList_artist.size() > 0) {
            ll_search.setVisibility(View.VISIBLE);

            if (arrayList_song.size() > 0) {
                ll_song.setVisibility(View.VISIBLE);
            } else {
                ll_song.setVisibility(View.GONE);
            }

            if (arrayList_artist.size() > 0) {
                ll_artist.setVisibility(View.VISIBLE);
            } else {
                ll_artist.setVisibility(View.GONE);
            }

            if (arrayList_album.size() > 0) {
                ll_album.setVisibility(View.VISIBLE);
            } else {
                ll_album.setVisibility(View.GONE);
            }

        } else {
            fl_empty.setVisibility(View.VISIBLE);
            // Old error views are removed first so that repeated calls do not stack layouts.
            fl_empty.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewlayout = null;
            if (message.equals(getString(R.string.err_no_data_found))) {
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
            // Retry reruns the search with the same stored search text.
            btn_try.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSearchResults();
                }
            });
            fl_empty.addView(viewlayout);
        }
    }

}
