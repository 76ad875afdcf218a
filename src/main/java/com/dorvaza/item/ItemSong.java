/*
 * Carries the twelve strings the lists and the player need for one song, passed in constructor
 * order and read back through getters. Only imageBig and imageSmall can be replaced after
 * construction.
 */
package com.dorvaza.item;

import java.io.Serializable;

/**
 * One song of the play queue, online or on the device. For device songs imageBig and imageSmall
 * hold the album id; for downloaded songs imageSmall is a file path.
 */
public class ItemSong implements Serializable {

    /**
     * Every field is a String, duration, averageRating, views and downloads included, so callers
     * parse numbers themselves.
     */
    private String id, catName, title, artist, url, imageBig, imageSmall, duration, description,
            averageRating, views, downloads;

    public ItemSong(String id, String catName, String title, String artist, String url, String imageBig,
                    String imageSmall, String duration, String description, String averageRating,
                    String views, String downloads) {
        this.id = id;
        this.catName = catName;
        this.title = title;
        this.artist = artist;
        this.url = url;
        this.imageBig = imageBig;
        this.imageSmall = imageSmall;
        this.duration = duration;
        this.description = description;
        this.averageRating = averageRating;
        this.views = views;
        this.downloads = downloads;
    }

    public String getId() {
        return id;
    }

    public String getCatName() {
        return catName;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    /**
     * The same field holds a web URL or a file path; PlayerService chooses how to read it by
     * Constant.isOnline.
     */
    public String getUrl() {
        return url;
    }

    public String getImageBig() {
        return imageBig;
    }

    public void setImageBig(String imageBig) {
        this.imageBig = imageBig;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public void setImageSmall(String imageSmall) {
        this.imageSmall = imageSmall;
    }

    public String getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }

    public String getAverageRating() {
        return averageRating;
    }

    public String getViews() {
        return views;
    }

    public String getDownloads() {
        return downloads;
    }
}
