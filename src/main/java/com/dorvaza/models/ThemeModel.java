package com.dorvaza.models;

import android.graphics.drawable.GradientDrawable;

/**
 * A gradient theme: start and end colours as hex strings and an orientation in degrees. The drawable
 * built for it is kept here once made.
 */
public class ThemeModel {

    private int id, orientation;
    private String name, gradStartColor, gradEndColor;
    /**
     * Null until setGradientDrawable is called; the getter never builds one.
     */
    private GradientDrawable gradientDrawable;

    public ThemeModel(int id, String name, String gradStartColor, String gradEndColor, int orientation) {
        this.id = id;
        this.name = name;
        this.gradStartColor = gradStartColor;
        this.gradEndColor = gradEndColor;
        this.orientation = orientation;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Both colours are stored unparsed, so a malformed hex string only fails where it is parsed.
     */
    public String getGradStartColor() {
        return gradStartColor;
    }

    public String getGradEndColor() {
        return gradEndColor;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * These themes have no artwork on the server, so the gradient is shown.
     */
    public String getArtWork(String baseUrl) {
        // baseUrl is not used, and the result is always null.
        return null;
    }

    public GradientDrawable getGradientDrawable() {
        return gradientDrawable;
    }

    public void setGradientDrawable(GradientDrawable gradientDrawable) {
        this.gradientDrawable = gradientDrawable;
    }
}
