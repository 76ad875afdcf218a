/*
 * Binds a fixed list of albums to a RecyclerView with one view type, showing each album's name in
 * bold and its cover loaded by Picasso behind a placeholder. It has no progress rows and no
 * filter, so every entry in the list must be non-null.
 */
package com.dorvaza.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.dorvaza.item.ItemAlbums;
import com.dorvaza.onlinemp3.R;

import java.util.ArrayList;

public class AdapterAlbumsHome extends RecyclerView.Adapter<AdapterAlbumsHome.AlbumHomeViewHolder> {

    private ArrayList<ItemAlbums> albums;

    public AdapterAlbumsHome(ArrayList<ItemAlbums> albums) {
        this.albums = albums;
    }

    @NonNull
    @Override
    public AlbumHomeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_albums_home, parent, false);
        return new AlbumHomeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumHomeViewHolder holder, int position) {

        // Bold is reapplied on every bind because holders are recycled across rows.
        holder.nameText.setTypeface(holder.nameText.getTypeface(), Typeface.BOLD);
        holder.nameText.setText(albums.get(position).getName());
        // Picasso loads asynchronously and shows placeholder_song in the recycled image view until
        // this album's cover arrives.
        Picasso.get()
                .load(albums.get(position).getImage())
                .placeholder(R.drawable.placeholder_song).into(holder.coverImage);

    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they stay stable only while the list does not change.
        return position;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    class AlbumHomeViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        RoundedImageView coverImage;
        AlbumHomeViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_albums);
            nameText = itemView.findViewById(R.id.tv_album_name);
        }
    }
}
