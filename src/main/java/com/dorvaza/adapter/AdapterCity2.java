/*
 * Shows ItemCat entries as rows of a name beside a coloured badge, with a null element standing
 * for a loading row. Each bind builds a new GradientDrawable whose colour is picked by cycling the
 * row position through a seven-colour palette. allItems keeps the list passed in, and items is the
 * shown list that the search filter swaps for a narrowed copy or restores to allItems. Null
 * elements get a progress layout that binding leaves untouched.
 */
package com.dorvaza.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.item.ItemCat;
import com.dorvaza.onlinemp3.R;
import com.dorvaza.utils.Methods;

import java.util.ArrayList;

public class AdapterCity2 extends RecyclerView.Adapter {

    private final int typeItem = 1;
    private final int typeHeader = 0;
    private int columnWidth = 0;
    int[] colors;
    private float cornerRadius;
    private Context context;

    private ArrayList<ItemCat> items;
    private ArrayList<ItemCat> allItems;
    private City2Filter filter;

    public AdapterCity2(Context context, ArrayList<ItemCat> items) {
        // The corner radius is 50 dp in physical pixels, for example 150 at density 3.0.
        cornerRadius = ((context.getResources().getDisplayMetrics().density) * 50);
        // Palette read once from resources; getDrawable chooses by position modulo its length, so
        // adding colours changes the cycle length.
        colors = new int[]{
                context.getResources().getColor(R.color.md_cyan_A400),
                context.getResources().getColor(R.color.md_deep_orange_A400),
                context.getResources().getColor(R.color.md_deep_purple_A400),
                context.getResources().getColor(R.color.md_green_A400),
                context.getResources().getColor(R.color.md_indigo_A400),
                context.getResources().getColor(R.color.md_light_blue_A400),
                context.getResources().getColor(R.color.md_orange_900)
        };
        this.context = context;
        this.items = items;
        allItems = items;
        columnWidth = new Methods(context).getColumnWidth(3, 20);
    }

    @Override
    public int getItemViewType(int position) {
        // Null marks the loading row; anything else is shown as a named row.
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
                    .inflate(R.layout.layout_cat_new, parent, false);
            return new City2Holder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_progressbar, parent, false);
            return new City2ProgressHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof City2Holder) {
            City2Holder city2Holder = (City2Holder) holder;
            city2Holder.name.setText(items.get(position).getName());
            // Building the background on each bind keeps a recycled row's colour tied to its
            // current position.
            city2Holder.image.setBackground(getDrawable(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ItemCat getItem(int position) {
        // Reads from the shown list, so after a search positions refer to the filtered result.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves and are not tied to a particular item.
        return position;
    }

    public Filter getFilter() {
        // Only one City2Filter is ever created; later calls return the same instance.
        if (filter == null) {
            filter = new City2Filter();
        }
        return filter;
    }

    public GradientDrawable getDrawable(int position) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // With seven colours, positions 0 to 6 take each in turn and position 7 starts again at
        // the first.
        int color = colors[position % colors.length];
        drawable.setColor(color);
        // The 3-pixel stroke uses the fill colour, so the outline blends into the badge.
        drawable.setStroke(3, color);
        // Eight values as x/y pairs for top-left, top-right, bottom-right and bottom-left; only
        // the left pair is rounded, leaving the right edge square.
        drawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius});
        return drawable;
    }

    public boolean isHeader(int position) {
        return items.get(position) == null;
    }

    private class City2Filter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Lower-casing the query makes the test below case-insensitive.
            String filterString = charSequence.toString().toLowerCase();

            FilterResults results = new FilterResults();

            if (filterString.length() > 0) {

                ArrayList<ItemCat> filteredList = new ArrayList<>();

                for (int i = 0, l = allItems.size(); i < l; i++) {
                    // The match is a case-insensitive substring test on the name, and a null name
                    // throws; the null loading row matches nothing.
                    String nameKey = allItems.get(i) == null ? "" : allItems.get(i).getName();
                    if (nameKey.toLowerCase().contains(filterString))
                        filteredList.add(allItems.get(i));
                }
                results.count = filteredList.size();
                results.values = filteredList;

            } else {
                // For an empty query the result is allItems itself, not a copy, so after
                // publishing items and allItems are the same object again.
                synchronized (this) {
                    results.values = allItems;
                    results.count = allItems.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread once filtering has finished on a worker thread; the full
            // redraw covers rows dropped or restored anywhere.
            items = (ArrayList<ItemCat>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    class City2Holder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView image;


        City2Holder(View v) {
            super(v);

            name = v.findViewById(R.id.tv_cat);
            image = v.findViewById(R.id.left_draw);

        }
    }

    private static class City2ProgressHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private City2ProgressHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);

        }
    }

}
