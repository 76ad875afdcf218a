/*
 * Binds a list of ItemSong to cells showing a title and a Picasso-loaded cover, and reports taps
 * to a ClickListenerPlayList by adapter position. The adapter keeps the caller's list instance
 * itself, so changes the caller makes to that list show only after it notifies the adapter.
 */
package com.dorvaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.dorvaza.interfaces.ClickListenerPlayList;
import com.dorvaza.item.ItemSong;
import com.dorvaza.onlinemp3.R;

import java.util.ArrayList;

/**
 * Song cells (cover and title) for a horizontal row, such as the search's songs. A tap reports the
 * song's position in the list.
 */
public class AdapterRecent extends RecyclerView.Adapter<AdapterRecent.RecentViewHolder> {

    private final LayoutInflater inflater;
    private final ArrayList<ItemSong> songs;
    private final ClickListenerPlayList clickListener;

    public AdapterRecent(Context context, ArrayList<ItemSong> songs, ClickListenerPlayList clickListener) {
        inflater = LayoutInflater.from(context);
        this.songs = songs;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the album cell layout; its album-named ids are reused for a song's cover and
        // title.
        return new RecentViewHolder(inflater.inflate(R.layout.layout_albums_home, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecentViewHolder holder, int position) {
        holder.nameText.setText(songs.get(position).getTitle());
        Picasso.get()
                .load(songs.get(position).getImageSmall())
                .placeholder(R.drawable.placeholder_song).into(holder.coverImage);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not captured at bind, so a row moved since binding
            // reports its current index; NO_POSITION during a pending layout change is dropped.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                clickListener.onClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    class RecentViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        RoundedImageView coverImage;

        RecentViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_albums);
            nameText = itemView.findViewById(R.id.tv_album_name);
        }
    }
}
