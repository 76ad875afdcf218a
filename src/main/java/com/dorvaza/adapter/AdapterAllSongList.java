/*
 * Shows songs in a RecyclerView with play counts, ratings, a favourite toggle and a playing
 * indicator, where a null entry is drawn as a progress row. Tapping a row loads an interstitial
 * ad, and when the ad is dismissed, fails to show, is clicked or fails to load, the adapter
 * reports the song's index in the full song list to the ClickListenerPlayList. The favourite
 * button toggles the song through FavHelper and swaps its icon. SongFilter narrows the shown list
 * by title while allSongs stays the source, which is why playback indexes are looked up in
 * allSongs and not in the shown list.
 */
package com.dorvaza.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.squareup.picasso.Picasso;
import com.dorvaza.interfaces.ClickListenerPlayList;
import com.dorvaza.item.ItemSong;
import com.dorvaza.onlinemp3.PlayerService;
import com.dorvaza.onlinemp3.R;
import com.dorvaza.utils.Constant;
import com.dorvaza.utils.DBHelper;
import com.dorvaza.utils.FavHelper;
import com.dorvaza.utils.Methods;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;

public class AdapterAllSongList extends RecyclerView.Adapter {

    private final int typeHeader = 0;
    private final int typeItem = 1;
    /**
     * songs is the shown list and is replaced by filter results; allSongs starts as the same
     * object and is the list that both the filter and findPosition search.
     */
    private ArrayList<ItemSong> songs,allSongs;
    private ClickListenerPlayList clickListener;
    private SongFilter songFilter;
    private Context context;
    private String category;
    private Methods methods;
    private DBHelper dbHelper;
    /**
     * Holds the loaded interstitial from its load until it finishes, and is set back to null when
     * the ad is dismissed or fails.
     */
    private InterstitialAd interstitialAd;

    public AdapterAllSongList(Context context, ArrayList<ItemSong> songs, ClickListenerPlayList clickListener, String category) {
        this.songs = songs;
        this.allSongs = songs;
        this.context = context;
        this.category = category;
        this.clickListener = clickListener;
        methods = new Methods(context);
        dbHelper = new DBHelper(context);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are progress placeholders.
        if (songs.get(position) != null) {
            return typeItem;
        } else {
            return typeHeader;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == typeItem) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recent_songs, parent, false);
            return new SongViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            return new ProgressHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SongViewHolder) {
            SongViewHolder songViewHolder = (SongViewHolder) holder;
            // getViews and getDownloads must be numeric strings: parseDouble throws
            // NumberFormatException otherwise, and these lines sit outside the try blocks.
            // Methods.format then turns the number into display text.
            songViewHolder.views.setText(methods.format(Double.parseDouble(songs.get(position).getViews())));
            songViewHolder.downloads.setText(methods.format(Double.parseDouble(songs.get(position).getDownloads())));
            songViewHolder.name.setText(songs.get(position).getTitle());
            songViewHolder.duration.setText(songs.get(position).getDuration());
            Picasso.get()
                    .load(songs.get(position).getImageSmall())
                    .placeholder(R.drawable.placeholder_song).into(songViewHolder.thumb);
            songViewHolder.avgRating.setTypeface(songViewHolder.avgRating.getTypeface(), Typeface.BOLD);

            // The same average rating string feeds the text and, parsed as a float, the star bar,
            // so it must be numeric too.
            songViewHolder.avgRating.setText(songs.get(position).getAverageRating());
            songViewHolder.ratingBar.setRating(Float.parseFloat(songs.get(position).getAverageRating()));

            try {
                // The size check keeps playPos inside arrayList_play before get is called; the row
                // swaps its thumbnail for animated equalizer bars only when the player is playing
                // and the playing song's id equals this row's id.
                if (PlayerService.getIsPlayling() && Constant.arrayList_play.size() > Constant.playPos && Constant.arrayList_play.get(Constant.playPos).getId().equals(songs.get(position).getId())) {
                    songViewHolder.thumb.setVisibility(View.GONE);
                    songViewHolder.equalizer.setVisibility(View.VISIBLE);
                    songViewHolder.equalizer.animateBars();
                } else {
                    // Every other row gets its thumbnail back and its bars stopped, since a
                    // recycled holder may have shown the equalizer before.
                    songViewHolder.thumb.setVisibility(View.VISIBLE);
                    songViewHolder.equalizer.setVisibility(View.GONE);
                    songViewHolder.equalizer.stopBars();
                }

                songViewHolder.category.setText(songs.get(position).getArtist() + " - " + songs.get(position).getCatName());
                // The lambdas capture the holder, not the position, so the row is resolved when
                // tapped rather than when bound.
                songViewHolder.songLayout.setOnClickListener(v -> playAfterAd(holder, v));
                songViewHolder.optionButton.setOnClickListener(v -> onFavClick(holder, v));
            } catch (Exception e) {
            }
            try {
                // Reads the stored favourite state on every bind, since a recycled holder may
                // still show another song's icon.
                changeFav(songViewHolder.optionButton, FavHelper.checkFav(songs.get(position).getId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The tapped song's id is taken at the tap, so the ad's outcome plays that song even when the
     * holder has since been removed or rebound to another row.
     */
    private void playAfterAd(RecyclerView.ViewHolder holder, View v) {
        // Both checks guard the get below: the position must be set and still inside the shown
        // list, which a filter may have shortened.
        if (songs.size() > holder.getAdapterPosition() && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            final String id = songs.get(holder.getAdapterPosition()).getId();
            // Initialization runs on each tap; its completion callback is empty, and the load
            // below does not wait for it.
            MobileAds.initialize(context, initializationStatus -> {
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            // context must be an Activity, because the loaded ad is shown through a cast of it.
            InterstitialAd.load(context, context.getString(R.string.admob_interestitial), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd ad) {
                    interstitialAd = ad;

                    // Three of these outcomes start playback: dismissal, a failure to show and a
                    // click, each resolving the captured id to an index at that moment.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            interstitialAd = null;
                            clickListener.onClick(findPosition(id));
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            clickListener.onClick(findPosition(id));
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                        }

                        @Override
                        public void onAdClicked() {
                            clickListener.onClick(findPosition(id));
                        }

                        @Override
                        public void onAdImpression() {
                        }
                    });
                    // show is called only after the callback is set, so every outcome of the
                    // display reaches it.
                    interstitialAd.show((Activity) context);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // When no ad loads, the song still plays, just without an ad.
                    clickListener.onClick(findPosition(id));
                    interstitialAd = null;
                }
            });
        }
    }

    /**
     * Maps a song id to its index in allSongs rather than in the filtered list, so the listener
     * receives a position in the full list. Example: allSongs ids [a, b, c] filtered to [c];
     * tapping row 0 captures c and this returns 2. An id that is not found returns 0, the first
     * song.
     */
    private int findPosition(String id) {
        int pos = 0;
        for (int i = 0; i < allSongs.size(); i++) {
            if (id.equals(allSongs.get(i).getId())) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Unlike a row tap, this passes the position straight to the listener with no ad and no id
     * lookup.
     */
    public void playSong(int position) {
        clickListener.onClick(position);
    }

    private void onFavClick(RecyclerView.ViewHolder holder, View v) {
        // Uses the holder's current adapter position, not the one at the time the listener was
        // set. NO_POSITION means the row is being removed.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            fav(((SongViewHolder) holder).optionButton, holder.getAdapterPosition());
        }
    }

    /**
     * Toggles the favourite state of the song at pos in the shown list: if FavHelper already has
     * its id it is removed, otherwise the whole item is added, then a toast is shown and btn
     * updated to match. A null list, null entry or null id leaves everything unchanged.
     */
    public void fav(ImageView btn, int pos) {
        if (songs != null && songs.get(pos) != null) {
            if (songs.size() > 0 && songs.get(pos).getId() != null) {
                if (FavHelper.checkFav(songs.get(pos).getId())) {
                    FavHelper.removeFromFav(songs.get(pos).getId());
                    Toast.makeText(context, context.getResources().getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
                    changeFav(btn, false);
                } else {
                    FavHelper.addToFav(songs.get(pos));
                    Toast.makeText(context, context.getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
                    changeFav(btn, true);
                }
            }
        }
    }

    /**
     * true shows the filled favourite drawable and false the mipmap favourite icon; flag is
     * unboxed, so it must not be null.
     */
    public void changeFav(ImageView fav_btn, Boolean flag) {
        if (flag) {
            fav_btn.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_black_24dp));
        } else {
            fav_btn.setImageDrawable(context.getResources().getDrawable(R.mipmap.favourite));
        }
    }

    public Filter getFilter() {
        if (songFilter == null) {
            songFilter = new SongFilter();
        }
        return songFilter;
    }

    private static class ProgressHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private ProgressHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    class SongViewHolder extends RecyclerView.ViewHolder {

        ImageView optionButton, thumb, downloadIcon;
        TextView name, downloads, views, category, duration, avgRating;
        RatingBar ratingBar;
        EqualizerView equalizer;
        RelativeLayout songLayout;

        SongViewHolder(View itemView) {
            super(itemView);
            songLayout = itemView.findViewById(R.id.ll_songlist);
            views = itemView.findViewById(R.id.tv_songlist_views);
            downloads = itemView.findViewById(R.id.tv_songlist_downloads);
            name = itemView.findViewById(R.id.tv_songlist_name);
            duration = itemView.findViewById(R.id.tv_songlist_duration);
            avgRating = itemView.findViewById(R.id.tv_songlist_avg_rate);
            equalizer = itemView.findViewById(R.id.equalizer_view);
            category = itemView.findViewById(R.id.tv_songlist_cat);
            thumb = itemView.findViewById(R.id.iv_songlist);
            optionButton = itemView.findViewById(R.id.iv_songlist_option);
            ratingBar = itemView.findViewById(R.id.rb_songlist);
            downloadIcon = itemView.findViewById(R.id.iv_downlaod_icon);
            // Constant.isSongDownload is read once when the holder is created, so a later change
            // affects only holders created afterwards.
            if (!Constant.isSongDownload) {
                downloads.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
            }
        }
    }

    private class SongFilter extends Filter {

        protected FilterResults performFiltering(CharSequence constraint) {
            // Lower-cased so the title match is case-insensitive; the constraint must not be null.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            // A non-empty query builds a fresh list of non-null songs whose title contains it,
            // e.g. "love" matches "Endless Love".
            if (constraint.toString().length() > 0) {
                ArrayList<ItemSong> filteredItems = new ArrayList<>();

                for (int i = 0, l = allSongs.size(); i < l; i++) {
                    ItemSong m = allSongs.get(i);
                    if (m != null && m.getTitle().toLowerCase().contains(constraint))
                        filteredItems.add(allSongs.get(i));
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                // An empty query hands back allSongs itself rather than a copy, progress entries
                // included.
                synchronized (this) {
                    result.values = allSongs;
                    result.count = allSongs.size();
                }
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and redraws all rows; positions now index the filtered list,
            // which is why row taps go through findPosition.
            songs = (ArrayList<ItemSong>) results.values;
            notifyDataSetChanged();
        }

    }
}
