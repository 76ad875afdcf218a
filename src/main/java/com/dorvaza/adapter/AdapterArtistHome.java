/*
 * Binds a fixed list of artists to a RecyclerView with one view type, showing each artist's name
 * and an image that Picasso loads asynchronously behind an artist placeholder. There is no filter
 * and no progress row, so every entry must be non-null.
 */
package com.dorvaza.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.dorvaza.item.ItemArtist;
import com.dorvaza.onlinemp3.R;

import java.util.ArrayList;

public class AdapterArtistHome extends RecyclerView.Adapter<AdapterArtistHome.ArtistHomeViewHolder> {

    private ArrayList<ItemArtist> artists;

    public AdapterArtistHome(ArrayList<ItemArtist> artists) {
        this.artists = artists;
    }

    @NonNull
    @Override
    public ArtistHomeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_artist, parent, false);
        return new ArtistHomeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ArtistHomeViewHolder holder, int position) {
        holder.nameText.setText(artists.get(position).getName());
        // Loading into the recycled image view makes Picasso replace any pending request for that
        // view with this row's image, so a fast scroll does not show a stale artist.
        Picasso.get()
                .load(artists.get(position).getImage())
                .placeholder(R.drawable.placeholder_artist).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, stable only while the list is unchanged.
        return position;
    }

    class ArtistHomeViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        RoundedImageView image;

        ArtistHomeViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_home_artist);
            image = itemView.findViewById(R.id.iv_home_artist);
        }
    }
}
