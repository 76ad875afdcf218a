/*
 * Holds one album as six strings given to the constructor; none change afterwards, and only id,
 * name, image and artist have getters.
 */
package com.dorvaza.item;

import java.io.Serializable;

public class ItemAlbums implements Serializable {

    private String id, name, image, thumb, artist, totalSongs;

    public ItemAlbums(String id, String name, String image, String thumb, String artist, String totalSongs) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
        this.artist = artist;
        this.totalSongs = totalSongs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getArtist() {
        return artist;
    }
}
