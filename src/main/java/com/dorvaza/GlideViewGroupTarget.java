/*
 * Background target for Bitmap loads: each loaded bitmap is wrapped in a BitmapDrawable built with
 * the stored context's resources and set as the ViewGroup background.
 */
package com.dorvaza;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

public class GlideViewGroupTarget extends GlideGroupTarget<Bitmap> {

    private Context context;

    public GlideViewGroupTarget(Context context, ViewGroup viewGroup) {
        super(viewGroup);
        this.context = context;
    }

    @Override
    protected void setResource(Bitmap resource) {
        // Passing the context's Resources gives the drawable the display density, so the bitmap is
        // scaled for the screen.
        Resources res = context.getResources();
        Drawable drawable = new BitmapDrawable(res, resource);
        view.setBackground(drawable);
    }
}
