/*
 * Shows the saved favourite songs as rows that can be dragged by a handle to reorder them, swiped
 * away, searched by title and tapped to play or to toggle favourite status. Two references hold
 * the data: allItems is the full list and items is the shown list. They are the same object until
 * a search publishes a filtered copy. Moves and removals are applied to items and, when the two
 * differ, mirrored into allItems, and FavHelper stores every change. Row clicks report the song's
 * index in allItems, not its place on screen, so the listener can work with the full list during a
 * search.
 */
package com.dorvaza.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.dorvaza.interfaces.ClickListenerPlayList;
import com.dorvaza.item.ItemSong;
import com.dorvaza.onlinemp3.R;
import com.dorvaza.utils.Constant;
import com.dorvaza.utils.DBHelper;
import com.dorvaza.utils.FavHelper;
import com.dorvaza.utils.Methods;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementing the touch helper adapter lets drags arrive as onItemMove and swipes as
 * onItemDismiss.
 */
public class AdapterFav extends RecyclerView.Adapter implements EditItemTouchHelperCallback.ItemTouchHelperAdapter {

    private final int typeItem = 1;
    private final int typeHeader = 0;
    private Methods utils;
    private FavFilter filter;
    private DBHelper dbHelper;

    private List<ItemSong> items;
    /**
     * Compared by reference in the move and dismiss code: a different object means a search is
     * active and changes must be mirrored into it.
     */
    private List<ItemSong> allItems;
    private Context context;
    private ClickListenerPlayList clickListener;
    private String tag;
    /**
     * Told when a drag starts on a handle and again after each move step.
     */
    private final EditItemTouchHelperCallback.OnStartDragListener dragListener;

    public AdapterFav(Context context, List<ItemSong> arrayList, ClickListenerPlayList clickListenerPlayList, String tag, EditItemTouchHelperCallback.OnStartDragListener dragListener) {
        this.items = arrayList;
        allItems = arrayList;
        this.context = context;
        this.tag = tag;
        this.clickListener = clickListenerPlayList;
        utils = new Methods(context);
        dbHelper = new DBHelper(context);
        this.dragListener = dragListener;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Both positions must lie inside the shown list; otherwise nothing moves or is saved,
        // though true is still returned.
        if (fromPosition < items.size() && toPosition < items.size()) {
            // The move is done by adjacent swaps: from 1 to 3 swaps 1 with 2 then 2 with 3, so the
            // dragged song lands at 3 and the two songs between slide up one place.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(items, i, i + 1);
                    // During a search the same two songs are located in allItems by indexOf and
                    // swapped there, so the full order changes in step with the filtered one.
                    if (items != allItems) Collections.swap(allItems, allItems.indexOf(items.get(i)), allItems.indexOf(items.get(i + 1)));
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(items, i, i - 1);
                    if (items != allItems) Collections.swap(allItems, allItems.indexOf(items.get(i)), allItems.indexOf(items.get(i - 1)));
                }
            }
            notifyItemMoved(fromPosition, toPosition);

            // The new order is saved on every single step of a drag, not only when the drag ends.
            // During a search the rows shown are a filtered copy, so the full list is saved with
            // their places swapped in it too.
            FavHelper.setFavs(allItems);
            // onFinishDrag is likewise called on every step, right after the save.
            dragListener.onFinishDrag();
        }
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // The guard matters: when unfiltered the two names are one list, and removing here too
        // would take out a second song after the removal below.
        if (items != allItems) allItems.remove(items.get(position));
        // Removes the row from the shown list and drops that song's id from the stored favourites.
        FavHelper.removeFromFav(items.remove(position).getId());
        notifyItemRemoved(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null element is a loading row; any song gets the favourite layout.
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
                    .inflate(R.layout.layout_fav_item, parent, false);
            return new FavHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_progressbar, parent, false);
            return new FavProgressHolder(v);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Views, downloads and average rating are strings parsed with Double.parseDouble and
        // Float.parseFloat, so each must be numeric or the bind throws.
        if (holder instanceof FavHolder) {

            ((FavHolder) holder).dragHandle.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The drag starts on finger-down with no long press; returning false leaves
                    // the touch to the view's other handling.
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        dragListener.onStartDrag(holder);
                    }
                    return false;
                }
            });

            ((FavHolder) holder).views.setText(utils.format(Double.parseDouble(items.get(position).getViews())));
            ((FavHolder) holder).downloads.setText(utils.format(Double.parseDouble(items.get(position).getDownloads())));
            ((FavHolder) holder).title.setText(items.get(position).getTitle());
            ((FavHolder) holder).duration.setText(items.get(position).getDuration());
            Picasso.get().load(items.get(position).getImageSmall())
                    .placeholder(R.drawable.placeholder_song).into(((FavHolder) holder).image);
            ((FavHolder) holder).avgRating.setTypeface(((FavHolder) holder).avgRating.getTypeface(), Typeface.BOLD);
            ((FavHolder) holder).avgRating.setText(items.get(position).getAverageRating());
            ((FavHolder) holder).ratingBar.setRating(Float.parseFloat(items.get(position).getAverageRating()));

            // Both click listeners read the adapter position when tapped rather than capturing the
            // bound one, so they follow rows that move after binding.
            try {
                ((FavHolder) holder).category.setText(items.get(position).getArtist() +
                        " - " + items.get(position).getCatName());
                ((FavHolder) holder).songLayout.setOnClickListener(view -> onSongClick(holder, view));
                ((FavHolder) holder).option.setOnClickListener(view -> onFavClick(holder, view));
            } catch (Exception e) {
            }

            try {
                // The heart icon reflects what FavHelper has stored for the id, not a field on the
                // song object.
                changeFav(((FavHolder) holder).option, FavHelper.checkFav(items.get(position).getId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the full-list index of the song with this id, or 0 when none matches; with A, B, C
     * filtered down to C, tapping the single row passes 2.
     */
    private int findPosition(String id) {
        int pos = 0;
        for (int i = 0, l = allItems.size(); i < l; i++) {
            if (id.equals(allItems.get(i).getId())) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    private void onSongClick(final RecyclerView.ViewHolder holder, View view) {
        // getAdapterPosition is NO_POSITION while a row is being removed or moved, and the list
        // may have shrunk since the bind.
        if (items.size() > holder.getAdapterPosition() && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            clickListener.onClick(findPosition(items.get(holder.getAdapterPosition()).getId()));
        }
    }

    private void onFavClick(final RecyclerView.ViewHolder holder, View view) {
        // The position is read at click time, so it follows rows that were dragged after binding;
        // NO_POSITION means the row is being removed.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            fav(((FavHolder) holder).option, holder.getAdapterPosition());
        }
    }

    /**
     * The filled heart is shown for a favourite, the outline icon otherwise.
     */
    public void changeFav(ImageView option, Boolean fav) {
        if (fav) {
            option.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_black_24dp));
        } else {
            option.setImageDrawable(context.getResources().getDrawable(R.mipmap.favourite));
        }
    }

    /**
     * Toggles favourite status for the shown song at position, with a toast, and updates only the
     * given icon; the row itself stays in the list after being unfavourited.
     */
    public void fav(ImageView option, int position) {
        if (items != null && items.get(position) != null && items.size() > 0 && items.get(position).getId() != null) {
            if (FavHelper.checkFav(items.get(position).getId())) {
                FavHelper.removeFromFav(items.get(position).getId());
                Toast.makeText(context, context.getResources().getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
                changeFav(option, false);
            } else {
                FavHelper.addToFav(items.get(position));
                Toast.makeText(context, context.getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
                changeFav(option, true);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids move with drags and searches.
        return position;
    }

    /**
     * Returns the shown list, which during a search is the filtered copy rather than the full
     * favourites.
     */
    public List<ItemSong> getArrayList(){
        return items;
    }

    public Filter getFilter() {
        // Created on first use; every later search reuses the same FavFilter.
        if (filter == null) {
            filter = new FavFilter();
        }
        return filter;
    }

    private static class FavProgressHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private FavProgressHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);

        }
    }

    class FavHolder extends RecyclerView.ViewHolder {

        TextView views, downloads, title, duration, category, avgRating;
        ImageView image, option, downloadIcon, dragHandle;
        RelativeLayout songLayout;
        RatingBar ratingBar;
        EqualizerView equalizer;

        FavHolder(View v) {
            super(v);

            dragHandle = v.findViewById(R.id.drag);
            songLayout = v.findViewById(R.id.ll_songlist);
            views = v.findViewById(R.id.tv_songlist_views);
            downloads = v.findViewById(R.id.tv_songlist_downloads);
            title = v.findViewById(R.id.tv_songlist_name);
            duration = v.findViewById(R.id.tv_songlist_duration);
            avgRating = v.findViewById(R.id.tv_songlist_avg_rate);
            equalizer = v.findViewById(R.id.equalizer_view);
            category = v.findViewById(R.id.tv_songlist_cat);
            image = v.findViewById(R.id.iv_songlist);
            option = v.findViewById(R.id.iv_songlist_option);
            ratingBar = v.findViewById(R.id.rb_songlist);
            downloadIcon = v.findViewById(R.id.iv_downlaod_icon);

            // Checked once when each holder is created, so a later change to
            // Constant.isSongDownload only affects rows inflated after it.
            if (!Constant.isSongDownload) {
                downloads.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
            }
        }
    }

    private class FavFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            String filterString = charSequence.toString().toLowerCase();

            FilterResults results = new FilterResults();

            if (filterString.length() > 0) {

                ArrayList<ItemSong> filteredList = new ArrayList<>();

                for (int i = 0, l = allItems.size(); i < l; i++) {
                    // Filtering is on title only, case-insensitive; the null loading row matches nothing.
                    String nameKey = allItems.get(i) == null ? "" : allItems.get(i).getTitle();
                    if (nameKey.toLowerCase().contains(filterString))
                        filteredList.add(allItems.get(i));
                }
                results.count = filteredList.size();
                results.values = filteredList;

            } else {
                // An empty query restores allItems itself, making items and allItems one object
                // again, so move and dismiss stop mirroring changes.
                synchronized (this) {
                    results.values = allItems;
                    results.count = allItems.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // After filtering, drag reorders and dismissals act on the filtered list and are
            // carried over to allItems.
            items = (ArrayList<ItemSong>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
