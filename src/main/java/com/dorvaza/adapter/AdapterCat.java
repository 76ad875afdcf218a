/*
 * Shows a grid of category tiles, each a round image above a name, where a null element in the
 * list stands for a loading row. Two references are kept: allItems is the list given at
 * construction and items is the list shown. They are the same object until the filter publishes a
 * narrowed copy. getItemViewType picks the tile or progress layout by testing for null, and
 * onBindViewHolder then sizes each tile as a square of the column width computed once. The
 * progress bar lives in a static field, so hideHeader reaches whichever progress row was inflated
 * last.
 */
package com.dorvaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.dorvaza.item.ItemCat;
import com.dorvaza.onlinemp3.R;
import com.dorvaza.utils.Methods;

import java.util.ArrayList;

public class AdapterCat extends RecyclerView.Adapter {

    /**
     * View type for a real category; a null element gets typeHeader instead.
     */
    private final int typeItem = 1;
    private final int typeHeader = 0;
    private int columnWidth = 0;

    private ArrayList<ItemCat> items;
    private ArrayList<ItemCat> allItems;
    private CatFilter filter;

    public AdapterCat(Context context, ArrayList<ItemCat> items) {
        this.items = items;
        allItems = items;
        // Computed once from Methods with the arguments 3 and 20, and used as both width and
        // height of every tile.
        columnWidth = new Methods(context).getColumnWidth(3, 20);
    }

    @Override
    public int getItemViewType(int position) {
        // A null element is the loading row; every non-null element is a category tile.
        if (items.get(position) != null) {
            return typeItem;
        }
        return typeHeader;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == typeItem) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_cat, parent, false);
            return new CatHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_progressbar, parent, false);
            return new CatProgressHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CatHolder) {
            CatHolder catHolder = (CatHolder) holder;

            // The root, image and card all get the same square size, each with layout params of
            // the type its parent layout expects.
            catHolder.catView.setLayoutParams(new FrameLayout.LayoutParams(columnWidth, columnWidth));
            catHolder.image.setLayoutParams(new FrameLayout.LayoutParams(columnWidth, columnWidth));
            catHolder.card.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, columnWidth));

            // Half the side as radius turns the square card and image into circles; a 300-pixel
            // column gives a radius of 150, with integer division dropping any half pixel.
            catHolder.card.setRadius(columnWidth / 2);
            catHolder.image.setCornerRadius(columnWidth / 2);

            catHolder.name.setText(items.get(position).getName());

            catHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Picasso shows the artist placeholder until the image URL has loaded, then puts the
            // picture into the rounded view.
            Picasso.get()
                    .load(items.get(position).getImage())
                    .placeholder(R.drawable.placeholder_artist)
                    .into(catHolder.image);
        } else {
            // If the loading row is the only row, there is nothing loaded to wait beneath, so the
            // bar is hidden; with tiles present it stays visible.
            if (getItemCount() == 1) {
                CatProgressHolder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Indexes the shown list, so after a search a position refers to the filtered result rather
     * than the full list.
     */
    public ItemCat getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids shift whenever rows are filtered or inserted.
        return position;
    }

    /**
     * Created on first request and reused afterwards, so every search goes through one CatFilter.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new CatFilter();
        }
        return filter;
    }

    /**
     * Acts on the static bar field; the catch absorbs the exception thrown when no progress row
     * has been inflated yet and the field is still null.
     */
    public void hideHeader() {
        try {
            CatProgressHolder.progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True exactly where getItemViewType returns typeHeader.
     */
    public boolean isHeader(int position) {
        return items.get(position) == null;
    }

    private class CatFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Lower-casing both the query here and each name below makes the test
            // case-insensitive, so "ro" matches "Rock" and "Euro".
            String filterString = charSequence.toString().toLowerCase();

            FilterResults results = new FilterResults();

            if (filterString.length() > 0) {

                ArrayList<ItemCat> filteredList = new ArrayList<>();

                for (int i = 0, l = allItems.size(); i < l; i++) {
                    // The null loading row matches nothing.
                    String nameKey = allItems.get(i) == null ? "" : allItems.get(i).getName();
                    if (nameKey.toLowerCase().contains(filterString))
                        filteredList.add(allItems.get(i));
                }
                results.count = filteredList.size();
                results.values = filteredList;

            } else {
                // An empty query returns allItems itself rather than a copy, so publishing it
                // makes items and allItems one list again.
                synchronized (this) {
                    results.values = allItems;
                    results.count = allItems.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Android's Filter runs performFiltering on a worker thread and this method on the UI
            // thread, so swapping the list and redrawing everything happens there.
            items = (ArrayList<ItemCat>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    class CatHolder extends RecyclerView.ViewHolder {
        TextView name;
        RoundedImageView image;
        CardView card;
        LinearLayout layout;
        View catView;

        CatHolder(View v) {
            super(v);

            name = v.findViewById(R.id.tv_cat);
            image = v.findViewById(R.id.iv_cat);
            card = v.findViewById(R.id.cv_cat);
            layout = v.findViewById(R.id.ll);
            catView = v.findViewById(R.id.view_cat);

        }
    }

    private static class CatProgressHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so each new progress holder overwrites it and the adapter only ever sees the
         * most recently inflated bar.
         */
        private static ProgressBar progressBar;

        private CatProgressHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);

        }
    }

}
