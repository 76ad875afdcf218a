/*
 * Lists artists as rows, each with its name beside a coloured badge, where a null element stands
 * for a loading row. Each badge is a GradientDrawable built afresh on every bind, its colour taken
 * by cycling the row position through a fixed palette. allItems keeps the list passed in, while
 * items is the shown list that the filter replaces with a narrowed copy or resets to allItems.
 * Progress rows are inflated for null elements, but nothing is bound to them.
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

import com.dorvaza.item.ItemArtist;
import com.dorvaza.onlinemp3.R;
import com.dorvaza.utils.Methods;

import java.util.ArrayList;

public class AdapterCatNew extends RecyclerView.Adapter {

    private final int typeItem = 1;
    private final int typeHeader = 0;
    private int columnWidth = 0;
    int[] colors;
    private float cornerRadius;
    private Context context;

    private ArrayList<ItemArtist> items;
    private ArrayList<ItemArtist> allItems;
    private CatNewFilter filter;

    public AdapterCatNew(Context context, ArrayList<ItemArtist> items) {
        // Fifty density-independent pixels converted to physical pixels; at density 2.0 this is
        // 100.
        cornerRadius = ((context.getResources().getDisplayMetrics().density) * 50);
        // The palette is read once here; getDrawable picks from it by position modulo its length.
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
        // A null element is the loading row; every other element is an artist row.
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
            return new CatNewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_progressbar, parent, false);
            return new CatNewProgressHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CatNewHolder) {
            CatNewHolder catNewHolder = (CatNewHolder) holder;
            catNewHolder.name.setText(items.get(position).getName());
            // A fresh drawable on every bind means a recycled row takes the colour of its current
            // position instead of keeping the one from its earlier position.
            catNewHolder.image.setBackground(getDrawable(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ItemArtist getItem(int position) {
        // Indexes the shown list, which during a search is the filtered copy.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when the shown list changes.
        return position;
    }

    public Filter getFilter() {
        // Built lazily and then reused, so all searches share one CatNewFilter.
        if (filter == null) {
            filter = new CatNewFilter();
        }
        return filter;
    }

    public GradientDrawable getDrawable(int position) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Colours repeat every seven rows: position 9 gives index 2, the same third colour as
        // position 2. Positions are within the shown list, so a row's colour can change after a
        // search.
        int color = colors[position % colors.length];
        drawable.setColor(color);
        // A 3-pixel border in the fill colour, so no separate edge shows around the badge.
        drawable.setStroke(3, color);
        // The array holds x/y radius pairs for top-left, top-right, bottom-right and bottom-left,
        // so only the two left corners are rounded and the right side stays square.
        drawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius});
        return drawable;
    }

    public boolean isHeader(int position) {
        return items.get(position) == null;
    }

    private class CatNewFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Query and names are both lower-cased, so matching ignores case.
            String filterString = charSequence.toString().toLowerCase();

            FilterResults results = new FilterResults();

            if (filterString.length() > 0) {

                ArrayList<ItemArtist> filteredList = new ArrayList<>();

                for (int i = 0, l = allItems.size(); i < l; i++) {
                    // The null loading row matches nothing.
                    String nameKey = allItems.get(i) == null ? "" : allItems.get(i).getName();
                    if (nameKey.toLowerCase().contains(filterString))
                        filteredList.add(allItems.get(i));
                }
                results.count = filteredList.size();
                results.values = filteredList;

            } else {
                // An empty query hands back allItems itself, so items and allItems become the same
                // list once published.
                synchronized (this) {
                    results.values = allItems;
                    results.count = allItems.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Called on the UI thread after filtering on a worker thread; the whole list is
            // redrawn because rows may have been removed anywhere.
            items = (ArrayList<ItemArtist>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    class CatNewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView image;


        CatNewHolder(View v) {
            super(v);

            name = v.findViewById(R.id.tv_cat);
            image = v.findViewById(R.id.left_draw);

        }
    }

    private static class CatNewProgressHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private CatNewProgressHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);

        }
    }

}
