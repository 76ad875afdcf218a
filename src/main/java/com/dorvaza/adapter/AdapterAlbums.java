/*
 * Shows a list of albums in a RecyclerView, where a null entry in the list is drawn as a progress
 * row and every other entry as an album card with a square cover. The constructor keeps the
 * caller's list as both the shown list and the full list, so the two start as the same object.
 * AlbumFilter, obtained through getFilter, narrows the shown list by album name on a worker
 * thread, then swaps it in on the UI thread and redraws. isHeader and getItem read the shown list,
 * so their positions follow the current filter.
 */
package com.dorvaza.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.dorvaza.item.ItemAlbums;
import com.dorvaza.onlinemp3.R;
import com.dorvaza.utils.Methods;

import java.util.ArrayList;

public class AdapterAlbums extends RecyclerView.Adapter {

    private final int typeHeader = 0;
    private final int typeItem = 1;
    /**
     * albums is what the adapter shows and is replaced by each filter result; allAlbums is the
     * source every query searches.
     */
    private ArrayList<ItemAlbums> albums,allAlbums;
    /**
     * Computed once in the constructor and used as both width and height of every cover, so covers
     * are square.
     */
    private int columnWidth = 0;
    private AlbumFilter filter;
    /**
     * Read on every bind; a false value makes the artist line visible and fills it.
     */
    private Boolean showArtist;

    public AdapterAlbums(Context context, ArrayList<ItemAlbums> albums,Boolean showArtist) {
        this.albums = albums;
        this.showArtist = showArtist;
        this.allAlbums = albums;
        Methods methods = new Methods(context);
        columnWidth = methods.getColumnWidth(2, 5);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id changes whenever filtering shifts it.
        return position;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the slot for the loading indicator; anything else is an album.
        if (albums.get(position) != null) {
            return typeItem;
        } else {
            return typeHeader;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == typeItem) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_albums, parent, false);
            return new AlbumViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            return new ProgressHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AlbumViewHolder) {
            AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
            // New square layout params on each bind, sized by columnWidth, override the cover size
            // given in the layout.
            albumViewHolder.coverImage.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth, columnWidth));
            albumViewHolder.nameText.setText(albums.get(position).getName());
            albumViewHolder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.get()
                    .load(albums.get(position).getImage())
                    .placeholder(R.drawable.placeholder_song).into(albumViewHolder.coverImage);
            // Bold is applied on each bind, on top of whatever typeface the recycled view already
            // has.
            albumViewHolder.nameText.setTypeface(albumViewHolder.nameText.getTypeface(), Typeface.BOLD);

            // The artist line is only touched in this branch, so when it is skipped a recycled
            // holder keeps the visibility and text it had before.
            if (!showArtist) {
                albumViewHolder.artistText.setVisibility(View.VISIBLE);
                albumViewHolder.artistText.setText(albums.get(holder.getAdapterPosition()).getArtist());
            }
        }
    }

    public boolean isHeader(int position) {
        return albums.get(position) == null;
    }

    public ItemAlbums getItem(int position) {
        return albums.get(position);
    }

    public Filter getFilter() {
        // Created lazily and reused, so every caller gets the same filter instance.
        if (filter == null) {
            filter = new AlbumFilter();
        }
        return filter;
    }

    private static class ProgressHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so this field holds the bar of the ProgressHolder created most recently and is
         * shared by all instances.
         */
        private static ProgressBar progressBar;
        private ProgressHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Hides whichever bar was stored last in the static field; it throws NullPointerException if
     * no progress row has been created yet.
     */
    public void hideHeader() {
        ProgressHolder.progressBar.setVisibility(View.GONE);
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {

        TextView nameText,artistText;
        RoundedImageView coverImage;

        AlbumViewHolder(View itemView) {
            super(itemView);
            artistText = itemView.findViewById(R.id.tv_album_artist);
            nameText = itemView.findViewById(R.id.tv_album_name);
            coverImage = itemView.findViewById(R.id.iv_albums);
        }
    }



    private class AlbumFilter extends Filter {

        protected FilterResults performFiltering(CharSequence constraint) {
            // Lower-cases the query once so the match below is case-insensitive; a null constraint
            // would throw here.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            // A non-empty query builds a new list of non-null albums whose lower-cased name
            // contains it, e.g. "rock" matches "Classic Rock Hits"; progress placeholders are
            // dropped.
            if (constraint.toString().length() > 0) {
                ArrayList<ItemAlbums> filteredItems = new ArrayList<ItemAlbums>();

                for (int i = 0, l = allAlbums.size(); i < l; i++) {
                    ItemAlbums m = allAlbums.get(i);
                    if (m != null && m.getName().toLowerCase().contains(constraint))
                        filteredItems.add(allAlbums.get(i));
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                // An empty query hands back allAlbums itself, not a copy, so the progress entry
                // returns too.
                synchronized (this) {
                    result.values = allAlbums;
                    result.count = allAlbums.size();
                }
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; replacing the reference and calling notifyDataSetChanged
            // redraws every row, while allAlbums stays untouched for later queries.
            albums = (ArrayList<ItemAlbums>) results.values;
            notifyDataSetChanged();
        }

    }
}
