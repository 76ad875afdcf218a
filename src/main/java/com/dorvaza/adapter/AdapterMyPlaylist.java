/*
 * Shows the user's saved playlists as rows, each with a name and four cover images, and lets the
 * user filter them by name, open one or delete one. Cover images come from URL strings when useUrl
 * is true; otherwise the strings are album ids that Methods turns into album-art URIs. Two list
 * fields start as the same list: allItems is the source for filtering and displayedItems is what
 * the rows show. A search swaps displayedItems for a filtered copy. A delete from the popup menu
 * updates the database, both lists and the row together, then tells the listener when no rows are
 * left.
 */
package com.dorvaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.dorvaza.interfaces.ClickListenerPlayList;
import com.dorvaza.item.ItemMyPlayList;
import com.dorvaza.onlinemp3.R;
import com.dorvaza.utils.DBHelper;
import com.dorvaza.utils.Methods;

import java.util.ArrayList;

public class AdapterMyPlaylist extends RecyclerView.Adapter<AdapterMyPlaylist.MyPlaylistViewHolder> {

    private int columnWidth = 0;
    /**
     * Rows read from this list; it is either the same object as allItems or a filtered copy made
     * by PlaylistFilter.
     */
    private ArrayList<ItemMyPlayList> displayedItems;
    /**
     * Full list that every search starts from; the filter reads it and never replaces it.
     */
    private ArrayList<ItemMyPlayList> allItems;
    private Context context;
    private ClickListenerPlayList listener;
    private DBHelper dbHelper;
    /**
     * Chooses how cover strings are read in onBindViewHolder and is also passed to removePlayList.
     */
    private Boolean useUrl;
    private PlaylistFilter filter;
    private Methods utils;

    /**
     * The caller's list is kept, not copied, so both fields refer to that same list until the
     * first non-empty search.
     */
    public AdapterMyPlaylist(Context context, ArrayList<ItemMyPlayList> itemArrayList, ClickListenerPlayList listenerPlayList, Boolean useUrl) {
        this.displayedItems = itemArrayList;
        this.allItems = itemArrayList;
        this.context = context;
        this.useUrl = useUrl;
        this.listener = listenerPlayList;
        dbHelper = new DBHelper(context);
        utils = new Methods(context);
        // Computed once here and applied as the row height on every bind.
        this.columnWidth = utils.getColumnWidth(2, 5);
    }

    ///
    // create viewholder
    ///
    @NonNull
    @Override
    public AdapterMyPlaylist.MyPlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_my_playlist, parent, false);
        return new AdapterMyPlaylist.MyPlaylistViewHolder(convertView);
    }

    ///
    // set data in view holder
    ///
    @Override
    public void onBindViewHolder(@NonNull final MyPlaylistViewHolder holder, final int position) {

        // Each item must carry at least four cover strings; index 3 goes to art1 and index 0 to
        // art4, in reverse order.
        holder.nameView.setText(displayedItems.get(position).getName());
        if (useUrl) {
            Picasso.get().load(displayedItems.get(position).getArrayListUrl().get(3)).placeholder(R.drawable.placeholder_song)
                    .into(holder.art1);
            Picasso.get().load(displayedItems.get(position).getArrayListUrl().get(2)).placeholder(R.drawable.placeholder_song)
                    .into(holder.art2);
            Picasso.get().load(displayedItems.get(position).getArrayListUrl().get(1)).placeholder(R.drawable.placeholder_song)
                    .into(holder.art3);
            Picasso.get().load(displayedItems.get(position).getArrayListUrl().get(0)).placeholder(R.drawable.placeholder_song)
                    .into(holder.art4);
        } else {
            // In this branch each cover string must be integer text, because Integer.parseInt
            // throws on anything else.
            Picasso.get().load(utils.getAlbumArtUri(Integer.parseInt(displayedItems.get(position).getArrayListUrl().get(3)))).placeholder(R.drawable.placeholder_song)
                    .into(holder.art1);
            Picasso.get().load(utils.getAlbumArtUri(Integer.parseInt(displayedItems.get(position).getArrayListUrl().get(2)))).placeholder(R.drawable.placeholder_song)
                    .into(holder.art2);
            Picasso.get().load(utils.getAlbumArtUri(Integer.parseInt(displayedItems.get(position).getArrayListUrl().get(1)))).placeholder(R.drawable.placeholder_song)
                    .into(holder.art3);
            Picasso.get().load(utils.getAlbumArtUri(Integer.parseInt(displayedItems.get(position).getArrayListUrl().get(0)))).placeholder(R.drawable.placeholder_song)
                    .into(holder.art4);
        }

        // Setting the layout params again on each bind keeps recycled rows at the same height.
        holder.root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, columnWidth));

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at click time instead of the bound position, so the
                // index stays right after earlier rows are removed. NO_POSITION means the row is
                // being removed.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onClick(holder.getAdapterPosition());
                }
            }
        });

        // Like the row click, this reads the position at click time so the menu acts on the item
        // now in that row.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    showPopupMenu(holder.moreButton, holder.getAdapterPosition());
                }
            }
        });
    }

    ///
    // get item size
    ///
    @Override
    public int getItemCount() {
        return displayedItems.size();
    }

    ///
    // get item id
    ///
    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when earlier rows are removed.
        return position;
    }

    ///
    // get filter for using search option
    ///
    public Filter getFilter() { // initialize filter using search
        // Built on first use and then reused, so the adapter has one filter instance.
        if (filter == null)
            filter = new PlaylistFilter();

        return filter;
    }

    ///
    // get item for onclick
    ///
    public ItemMyPlayList getItem(int position) {
        return displayedItems.get(position);
    }

    ///
    // 3 dot option menu to remove
    ///
    private void showPopupMenu(ImageView view, final int position) {
        // The position is captured when the menu opens and is used again when an item is picked.
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.getMenuInflater().inflate(R.menu.popup_playlist, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.popup_option_playlist) {
                    // The database entry is removed first, using the id read before the item
                    // leaves the list.
                    dbHelper.removePlayList(displayedItems.get(position).getId(), useUrl);
                    // During a search the list shown is the filtered copy, so the full list loses it too.
                    allItems.remove(displayedItems.remove(position));
                    notifyItemRemoved(position);
                    Toast.makeText(context, context.getString(R.string.remove_playlist), Toast.LENGTH_SHORT).show();
                    // Checks the shown list, so removing the last match of a search also triggers
                    // onItemZero.
                    if (displayedItems.size() == 0) {
                        listener.onItemZero();
                    }
                }
                // Returns true for every menu item, so the click counts as handled.
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Holds the row's views, looked up once when the row is created so binding does not search the
     * layout again.
     */
    class MyPlaylistViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root;
        TextView nameView;
        ImageView moreButton, art1, art2, art3, art4;

        MyPlaylistViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.rl_myplaylist);
            nameView = view.findViewById(R.id.tv_myplaylist);
            moreButton = view.findViewById(R.id.iv_more_myplaylist);
            art1 = view.findViewById(R.id.iv_myplaylist1);
            art2 = view.findViewById(R.id.iv_myplaylist2);
            art3 = view.findViewById(R.id.iv_myplaylist3);
            art4 = view.findViewById(R.id.iv_myplaylist4);
        }
    }

    ///
    // filter result on search
    ///
    private class PlaylistFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both the query and each name are lowercased, so matching ignores case, for example
            // "Rock" matches "classic rock mix"; the constraint must not be null.
            constraint = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            if (constraint.toString().length() > 0) {
                ArrayList<ItemMyPlayList> filteredItems = new ArrayList<>();

                // Always scans allItems, so each search starts from the full list and not from the
                // previous result.
                for (int i = 0, l = allItems.size(); i < l; i++) {
                    ItemMyPlayList m = allItems.get(i);
                    if (m.getName().toLowerCase().contains(constraint))
                        filteredItems.add(allItems.get(i));
                }

                results.count = filteredItems.size();
                results.values = filteredItems;
            } else {
                synchronized (this) {
                    // An empty query returns allItems itself, not a copy, so displayedItems
                    // becomes the same list again.
                    results.values = allItems;
                    results.count = allItems.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android runs this on the main thread after performFiltering has finished, then every
            // row is redrawn.
            displayedItems = (ArrayList<ItemMyPlayList>) results.values;
            notifyDataSetChanged();
        }

    }
}
