/*
 * Glide target that shows loaded images as the background of a ViewGroup instead of as ImageView
 * content. Placeholder, error and cleared drawables are set directly as the background. A loaded
 * resource is passed to the subclass through setResource, so each subclass decides how its
 * resource type becomes a background.
 */
package com.dorvaza;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

public abstract class GlideGroupTarget<Z> extends ViewTarget<ViewGroup, Z> implements Transition.ViewAdapter {
    public GlideGroupTarget(ViewGroup viewGroup) {
        super(viewGroup);
    }

    @Nullable
    public Drawable getCurrentDrawable() {
        // Transition.ViewAdapter reads the current drawable from here, and for this target that is
        // the view's background.
        return this.view.getBackground();
    }

    public void onLoadCleared(@Nullable Drawable placeholder) {
        super.onLoadCleared(placeholder);
        this.view.setBackground(placeholder);
    }

    /**
     * Unlike the other callbacks this does not call super; a null drawable here clears the
     * background.
     */
    public void onLoadFailed(@Nullable Drawable currentDrawable) {
        this.view.setBackground(currentDrawable);
    }

    public void onLoadStarted(@Nullable Drawable placeholderDrawable) {
        super.onLoadStarted(placeholderDrawable);
        this.view.setBackground(placeholderDrawable);
    }

    /**
     * The transition argument is ignored, so no animation runs and the resource goes straight to
     * setResource.
     */
    public void onResourceReady(@NonNull Z resource, @Nullable Transition<? super Z> glideAnimation) {
        setResource(resource);
    }

    public void setDrawable(Drawable drawable) {
        this.view.setBackground(drawable);
    }

    protected abstract void setResource(Z resource);
}
