/*
 * Shows artists in a RecyclerView as circular images with names, where a null entry in the list
 * becomes a progress row. The constructor keeps the caller's list as both the shown list and the
 * full list, and computes one column width that sizes the card, image and divider of every row
 * alike. ArtistFilter narrows the shown list by artist name on a worker thread and publishes the
 * result on the UI thread. isHeader and getItem read the shown list, so their positions follow the
 * current filter.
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
import com.dorvaza.item.ItemArtist;
import com.dorvaza.onlinemp3.R;
import com.dorvaza.utils.Methods;

import java.util.ArrayList;

public class AdapterArtist extends RecyclerView.Adapter {

    private final int typeHeader = 0;
    private final int typeItem = 1;
    /**
     * artists is what is displayed and is replaced by filter results; allArtists stays the list
     * every query searches.
     */
    private ArrayList<ItemArtist> artists,allArtists;
    /**
     * Computed once from Methods.getColumnWidth(3, 20); every bind reuses it for both dimensions,
     * so each row is square.
     */
    private int columnWidth = 0;
    private ArtistFilter filter;

    public AdapterArtist(Context context, ArrayList<ItemArtist> artists) {
        this.artists = artists;
        this.allArtists = artists;
        Methods methods = new Methods(context);
        columnWidth = methods.getColumnWidth(3, 20);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id shifts when the filter changes the list.
        return position;
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the placeholder for the progress row.
        if (artists.get(position) != null) {
            return typeItem;
        } else {
            return typeHeader;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == typeItem) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cat, parent, false);
            return new ArtistViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            return new ProgressHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ArtistViewHolder) {
            ArtistViewHolder artistViewHolder = (ArtistViewHolder) holder;
            // The icon view in layout_cat is hidden on every bind, so artist rows show only the
            // image and the name.
            artistViewHolder.iconImage.setVisibility(View.GONE);
            // Divider and image get FrameLayout params and the card gets LinearLayout params, all
            // columnWidth square; each params type has to match the type of that view's parent.
            artistViewHolder.divider.setLayoutParams(new FrameLayout.LayoutParams(columnWidth, columnWidth));
            artistViewHolder.catImage.setLayoutParams(new FrameLayout.LayoutParams(columnWidth, columnWidth));
            artistViewHolder.cardView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, columnWidth));
            // A radius of half the width turns the square into a circle, e.g. columnWidth 300
            // gives 150; integer division drops the half pixel for odd widths, so 301 also gives
            // 150.
            artistViewHolder.cardView.setRadius(columnWidth / 2);
            artistViewHolder.catImage.setCornerRadius(columnWidth / 2);
            artistViewHolder.catName.setText(artists.get(position).getName());
            artistViewHolder.catImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Picasso shows placeholder_artist until the artist image loads into the recycled
            // view.
            Picasso.get()
                    .load(artists.get(position).getImage())
                    .placeholder(R.drawable.placeholder_artist).into(artistViewHolder.catImage);
        }
    }

    public boolean isHeader(int position) {
        return artists.get(position) == null;
    }

    public ItemArtist getItem(int position) {
        return artists.get(position);
    }

    public Filter getFilter() {
        // Created lazily once and returned on every later call.
        if (filter == null) {
            filter = new ArtistFilter();
        }
        return filter;
    }

    private static class ProgressHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private ProgressHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    class ArtistViewHolder extends RecyclerView.ViewHolder {

        TextView catName;
        ImageView iconImage;
        RoundedImageView catImage;
        LinearLayout itemLayout;
        CardView cardView;
        View divider;

        ArtistViewHolder(View itemView) {
            super(itemView);
            catName = itemView.findViewById(R.id.tv_cat);
            catImage = itemView.findViewById(R.id.iv_cat);
            iconImage = itemView.findViewById(R.id.iv);
            cardView = itemView.findViewById(R.id.cv_cat);
            itemLayout = itemView.findViewById(R.id.ll);
            divider = itemView.findViewById(R.id.view_cat);
        }
    }

    private class ArtistFilter extends Filter {

        protected FilterResults performFiltering(CharSequence constraint) {
            // Lower-cased so the name match is case-insensitive; a null constraint would throw
            // here.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            // A non-empty query keeps non-null artists whose lower-cased name contains it, e.g.
            // "ar" matches "The Stars"; progress placeholders are dropped.
            if (constraint.toString().length() > 0) {
                ArrayList<ItemArtist> filteredItems = new ArrayList<ItemArtist>();

                for (int i = 0, l = allArtists.size(); i < l; i++) {
                    ItemArtist m = allArtists.get(i);
                    if (m != null && m.getName().toLowerCase().contains(constraint))
                        filteredItems.add(allArtists.get(i));
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                // An empty query restores allArtists itself, progress placeholders included.
                synchronized (this) {
                    result.values = allArtists;
                    result.count = allArtists.size();
                }
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // On the UI thread, swaps in the result and redraws every row; allArtists is left
            // unchanged for the next query.
            artists = (ArrayList<ItemArtist>) results.values;
            notifyDataSetChanged();
        }

    }
}
