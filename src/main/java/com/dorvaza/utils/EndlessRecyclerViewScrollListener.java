package com.dorvaza.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore once the last visible row comes within a few rows of the end, then waits until
 * the list has grown before it asks again.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    // Rows left below the last visible one when more are asked for: five per grid column.
    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private final LinearLayoutManager layoutManager;
    private RecyclerView.Adapter<?> adapter;

    /** Also takes a GridLayoutManager, which is a LinearLayoutManager. */
    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        if (layoutManager instanceof GridLayoutManager) {
            // For example, a grid with 3 columns gets a threshold of 15 items.
            visibleThreshold *= ((GridLayoutManager) layoutManager).getSpanCount();
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        // A new adapter or a shorter list means a new one: start counting pages again.
        if (view.getAdapter() != adapter || totalItemCount < previousTotalItemCount) {
            adapter = view.getAdapter();
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            // An empty new list waits for its first page, while a filled one may ask for more at
            // once.
            loading = totalItemCount == 0;
        }
        // The list grew, so the last request is over.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // For example, with the last visible position at 16 of 20 items and a threshold of 5, 21 >
        // 20 asks for the next page. If a load adds nothing, no further request is made until the
        // adapter changes or the list shrinks.
        if (!loading && layoutManager.findLastVisibleItemPosition() + visibleThreshold > totalItemCount) {
            // After a reset, the first request gets page 1.
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
