/*
 * Static helpers that load an image into an ImageView with Glide, either from a string location or
 * from a resource id. The string overloads turn the location into a Uri, apply center crop,
 * rounded corners, high priority, an error drawable and an optional caller transformation, and
 * cross-fade the result in over 200 ms. An empty or null string, or a resource id of 0, loads
 * nothing, and the view keeps its current content.
 */
package com.dorvaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideImageLoader {

    public static void displayImage(Context context, ImageView imageView, String url, int errorResId) {
        displayImage(context, imageView, url, null, errorResId);
    }

    public static void displayImage(Context context, ImageView imageView, String url, Transformation<Bitmap> transformation, int errorResId) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri;
            if (url.startsWith("assets://")) {
                url = url.replace("assets://", "file:///android_asset/");
            }
            // Any string starting with http, https included, is parsed directly. Other strings are
            // tried as a file path, and fall back to Uri.parse when no regular file exists there.
            if (url.startsWith("http")) {
                uri = Uri.parse(url);
            } else {
                File file = new File(url);
                if (file.exists() && file.isFile()) {
                    uri = Uri.fromFile(file);
                } else {
                    uri = Uri.parse(url);
                }
            }
            if (uri != null) {
                // transforms replaces the centerCrop set just before it with CenterCrop followed
                // by RoundedCorners, whose radius of 24 is in pixels.
                RequestOptions options = new RequestOptions().centerCrop().error(errorResId)
                        .transforms(new CenterCrop(), new RoundedCorners(24)).priority(Priority.HIGH);
                // A caller transformation goes through transform, which in Glide replaces the
                // earlier transformations rather than adding to them.
                if (transformation != null) options.transform(transformation);
                Glide.with(context).load(uri).apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade(200)).into(imageView);
            }
        }
    }

    public static void displayImage(Context context, ImageView imageView, int resId) {
        displayImage(context, imageView, resId, null);
    }

    public static void displayImage(Context context, ImageView imageView, int resId, Transformation<Bitmap> transformation) {
        // Id 0 means no resource, so the call is skipped; unlike the string path, no error
        // drawable or rounded corners are set.
        if (resId != 0) {
            RequestOptions options = new RequestOptions().centerCrop().priority(Priority.HIGH);
            if (transformation != null) options.transform(transformation);
            Glide.with(context).load(resId).apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade(200)).into(imageView);
        }
    }
}
