/*
 * Lists the user's playlists from DBHelper in a two-column searchable grid, with a button that
 * opens a dialog for adding a playlist. Unlike the album and artist pages, the data is a list
 * owned by this fragment and loaded synchronously in onCreateView. Each refresh clears and refills
 * that same list and then notifies the adapter that wraps it. The list is reloaded from the
 * database on every resume after the first one and whenever the page becomes visible. A tap goes
 * through Methods.showInterAd, whose callback opens SongByOFFPlaylistActivity with the tapped
 * playlist item.
 */
package com.dorvaza.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.adapter.AdapterMyPlaylist;
import com.dorvaza.interfaces.ClickListenerPlayList;
import com.dorvaza.interfaces.InterAdListener;
import com.dorvaza.item.ItemMyPlayList;
import com.dorvaza.onlinemp3.R;
import com.dorvaza.onlinemp3.SongByOFFPlaylistActivity;
import com.dorvaza.utils.DBHelper;
import com.dorvaza.utils.Methods;

import java.util.ArrayList;

public class FragmentOFPlaylist extends Fragment {

    private RecyclerView playlistRecyclerView;
    private AdapterMyPlaylist playlistAdapter;
    private Button addPlaylistButton;
    private FrameLayout emptyContainer;
    private DBHelper dbHelper;
    /**
     * The one list the adapter wraps; code here never replaces it and only clears and refills it,
     * so the adapter keeps seeing current data.
     */
    private ArrayList<ItemMyPlayList> playlists;
    private Methods methods;
    /**
     * False until the first onResume. The first resume follows the load in onCreateView, so it
     * skips reloading.
     */
    private Boolean resumedOnce = false;
    private SearchView searchView;

    public static FragmentOFPlaylist newInstance(int position) {
        return new FragmentOFPlaylist();
    }

    /**
     * Needs playlists and the views from onCreateView. For an empty list it clears the container
     * and inflates a new no-data view with the retry button hidden, so repeated calls leave one
     * copy.
     */
    private void setEmpty() {
        if (playlists.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            playlistRecyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            playlistRecyclerView.setVisibility(View.GONE);

            emptyContainer.removeAllViews();

            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mCustomView = mInflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) mCustomView.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_playlist_songs_found));
            ((TextView) mCustomView.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_playlist_found));
            (mCustomView.findViewById(R.id.btn_empty_try)).setVisibility(View.GONE);
            emptyContainer.addView(mCustomView);
        }
    }

    /**
     * Opens a title-less dialog for entering a playlist name. Add acts only on a name that is not
     * blank after trimming, so "   " does nothing and the dialog stays open. The close icon just
     * dismisses the dialog.
     */
    private void showAddPlaylistDialog() {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);
        final EditText playlistNameInput = dialog.findViewById(R.id.et_dialog_addplay);
        ImageView closeButton = dialog.findViewById(R.id.iv_addplay_close);
        Button addButton = dialog.findViewById(R.id.button_addplay_add);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The blank check uses the trimmed text but the untrimmed text is saved, so " Rock
                // " is stored with its spaces.
                if (!playlistNameInput.getText().toString().trim().isEmpty()) {
                    playlists.clear();
                    // The collection returned by addPlayList replaces the list's contents, so the
                    // grid shows what the database call returns rather than a locally appended
                    // entry.
                    playlists.addAll(dbHelper.addPlayList(playlistNameInput.getText().toString(), false));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    // Notifying after the refill is enough because the adapter holds this same
                    // list object.
                    playlistAdapter.notifyDataSetChanged();
                    setEmpty();
                    dialog.dismiss();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The transparent window background lets the dialog layout's own background show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Posting defers the focus and keyboard request until the current UI work is done and the
        // dialog has been shown, so the field can take focus and the soft keyboard opens for it.
        new Handler().post(new Runnable() {
            public void run() {
                playlistNameInput.requestFocus();
                imm.showSoftInput(playlistNameInput, 0);
            }
        });
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filters only when the adapter exists and the search view is expanded.
            if (playlistAdapter != null && !searchView.isIconified()) {
                playlistAdapter.getFilter().filter(newText);
                playlistAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clearing first leaves only this page's search item in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_playlist, container, false);

        dbHelper = new DBHelper(getActivity());

        // The callback resolves the position returned by showInterAd through the adapter and
        // passes the whole playlist item in the intent.
        methods = new Methods(getActivity(), new InterAdListener() {
            @Override
            public void onClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByOFFPlaylistActivity.class);
                intent.putExtra("item", playlistAdapter.getItem(position));
                startActivity(intent);
            }
        });

        playlists = new ArrayList<>();
        // Loaded on the main thread with the same false flag used by every load and add call in
        // this fragment.
        playlists.addAll(dbHelper.loadPlayList(false));

        addPlaylistButton = rootView.findViewById(R.id.button_add_myplaylist);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        playlistRecyclerView = rootView.findViewById(R.id.rv_myplaylist);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        playlistRecyclerView.setLayoutManager(gridLayoutManager);
        playlistRecyclerView.setItemAnimator(new DefaultItemAnimator());
        playlistRecyclerView.setHasFixedSize(true);
        playlistRecyclerView.setNestedScrollingEnabled(false);
        // The add button opens the name dialog; the list is refreshed in that dialog's Add
        // handler.
        addPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistDialog();
            }
        });

        // onClick routes taps through showInterAd, and onItemZero lets the adapter bring up the
        // no-data view when its items drop to zero.
        playlistAdapter = new AdapterMyPlaylist(getActivity(), playlists, new ClickListenerPlayList() {
            @Override
            public void onClick(int position) {
                methods.showInterAd(position, "");
            }

            @Override
            public void onItemZero() {
                setEmpty();
            }
        }, false);

        playlistRecyclerView.setAdapter(playlistAdapter);

        setEmpty();
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onResume() {
        // Each resume after the first one reloads from the database, so playlists changed in
        // another screen show up when the user returns.
        if (resumedOnce && playlistAdapter != null) {
            playlists.clear();
            playlists.addAll(dbHelper.loadPlayList(false));
            playlistAdapter.notifyDataSetChanged();
            setEmpty();
        } else {
            resumedOnce = true;
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads every time the page is shown, with no loaded flag, but only after onCreateView
        // has created the adapter; earlier hints have no effect.
        if (isVisibleToUser && playlistAdapter != null) {
            playlists.clear();
            playlists.addAll(dbHelper.loadPlayList(false));
            playlistAdapter.notifyDataSetChanged();
            setEmpty();
        }
        super.setUserVisibleHint(isVisibleToUser);

    }
}
