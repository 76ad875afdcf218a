/*
 * Keeps an artist's id, name, image and thumb, fixed at construction; thumb is stored but has no
 * getter.
 */
package com.dorvaza.item;

import java.io.Serializable;

public class ItemArtist implements Serializable {

    private String id, name, image, thumb;

    public ItemArtist(String id, String name, String image, String thumb) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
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
}
