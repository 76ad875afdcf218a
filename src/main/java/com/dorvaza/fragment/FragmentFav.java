/*
 * Lists the songs from FavHelper.getFavs in an AdapterFav, with an ItemTouchHelper wired so the
 * adapter handles drags and swipes and this fragment starts drags on request. A tap fills the
 * shared Constant play queue and starts PlayerService. setEmpty swaps between the list and a
 * no-favourites panel, at creation and again when the adapter reports zero items.
 */
package com.dorvaza.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.adapter.AdapterFav;
import com.dorvaza.adapter.EditItemTouchHelperCallback;
import com.dorvaza.interfaces.ClickListenerPlayList;
import com.dorvaza.item.ItemSong;
import com.dorvaza.onlinemp3.PlayerService;
import com.dorvaza.onlinemp3.R;
import com.dorvaza.utils.Constant;
import com.dorvaza.utils.FavHelper;

import java.util.ArrayList;

/**
 * The favourite songs in their kept order: the handle drags a row, a swipe takes it off the list,
 * a tap plays the favourites from that song.
 */
public class FragmentFav extends Fragment implements EditItemTouchHelperCallback.OnStartDragListener {

    private ItemTouchHelper itemTouchHelper;
    private ArrayList<ItemSong> songs;
    private RecyclerView recyclerView;
    private FrameLayout emptyContainer;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category_list, container, false);
        // Nothing loads over the network here, so the spinner of the shared layout is hidden at
        // once.
        rootView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        recyclerView = rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The same list instance goes to the adapter and is read by setEmpty and the tap handler.
        songs = FavHelper.getFavs();
        AdapterFav adapter = new AdapterFav(getActivity(), songs, new ClickListenerPlayList() {
            @Override
            public void onClick(int pos) {
                Constant.isOnline = true;
                // The queue is replaced, not appended to, and every shared value is set before the
                // service is started.
                Constant.arrayList_play.clear();
                Constant.arrayList_play.addAll(songs);
                Constant.isNewAdded = true;
                Constant.playPos = pos;
                getActivity().startService(new Intent(getActivity(), PlayerService.class).setAction("action.ACTION_PLAY"));
            }

            @Override
            public void onItemZero() {
                setEmpty();
            }
        }, getString(R.string.favourite), this);
        recyclerView.setAdapter(adapter);
        // The adapter serves both as the list's adapter and as the ItemTouchHelperAdapter, so
        // moves and swipes reach it directly.
        itemTouchHelper = new ItemTouchHelper(new EditItemTouchHelperCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);
        setEmpty();
        return rootView;
    }

    private void setEmpty() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Cleared first so that repeated calls do not stack panels.
            emptyContainer.removeAllViews();
            View emptyView = getLayoutInflater().inflate(R.layout.layout_err_nodata, emptyContainer, false);
            ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_fav_found));
            // Retry is hidden because the favourites are local and there is nothing to request
            // again.
            emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(emptyView);
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Long-press drag is off in the callback, so a drag begins only through this call.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onFinishDrag() {
    }
}
