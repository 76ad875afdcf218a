/*
 * Gathers helpers that screens use through one instance bound to a Context: the request body for
 * the server API, interstitial and banner ads unless premium, dialogs, playlist picking, sharing,
 * and number, size and time conversions. The interstitial path needs the two-argument constructor,
 * because its callbacks report to interAdListener. It also needs a Context that is an Activity,
 * since the ad is shown on it. openPlaylists works with DBHelper, creating a playlist when asked
 * and adding the song to the chosen one.
 */
package com.dorvaza.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dorvaza.helpers.dialog.PromptDialog;
import com.dorvaza.interfaces.InterAdListener;
import com.dorvaza.item.ItemMyPlayList;
import com.dorvaza.item.ItemSong;
import com.dorvaza.onlinemp3.R;
import com.dorvaza.utils.billing.Static;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Helpers the screens share: the server request body, ads, dialogs, sizes and formatting.
 */
public class Methods {

    /**
     * Used for resources, system services, dialogs and starting activities. Dialogs shown from it
     * need an Activity context.
     */
    private Context context;
    /**
     * Null when built with the one-argument constructor. Only showInterAd reads it.
     */
    private InterAdListener interAdListener;

    public Methods(Context context) {
        this.context = context;
    }

    public Methods(Context context, InterAdListener interAdListener) {
        this.context = context;
        this.interAdListener = interAdListener;
    }

    /**
     * The body of a call to the server's API: a form of the non-empty arguments, multipart with the
     * file as part "file" when one is given.
     */
    public RequestBody getAPIRequest(String method, int page, String deviceId, String songId, String searchText,
                                     String type, String catId, String albumId, String artistId, String playlistId,
                                     String rate, String email, String password, String name, String phone,
                                     String userId, String reportMessage, File file) {
        // Name and value pairs in a fixed order. page is always a number, so "page" is always
        // sent, for example "0".
        String[][] fields = {{"method_name", method}, {"page", String.valueOf(page)}, {"device_id", deviceId},
                {"song_id", songId}, {"search_text", searchText}, {"type", type}, {"cat_id", catId},
                {"album_id", albumId}, {"artist_id", artistId}, {"playlist_id", playlistId}, {"rate", rate},
                {"email", email}, {"password", password}, {"name", name}, {"phone", phone}, {"user_id", userId},
                {"report", reportMessage}};
        FormBody.Builder form = new FormBody.Builder();
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String[] field : fields) {
            // Null and empty values are left out, so callers pass "" for anything unused. For
            // example, an album request sends only method_name, page and album_id.
            if (field[1] != null && !field[1].isEmpty()) {
                // Whether a field goes into the form or the multipart body depends only on whether
                // a file was given.
                if (file == null) {
                    form.add(field[0], field[1]);
                } else {
                    multipart.addFormDataPart(field[0], field[1]);
                }
            }
        }
        if (file == null) {
            return form.build();
        }
        // The file is sent as part "file" under its own name, typed application/octet-stream.
        return multipart.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
    }

    /**
     * Tries an interstitial first; the listener gets the click after it, whatever the outcome, and
     * at once when premium.
     */
    public void showInterAd(final int position, final String type) {
        // Premium users skip loading entirely, and the listener runs immediately.
        if (Static.isPremium()) {
            interAdListener.onClick(position, type);
            return;
        }
        // The listener is called when the ad is dismissed, fails to show, or fails to load, so the
        // tap still goes through whether or not an ad appears.
        InterstitialAd.load(context, context.getString(R.string.admob_interestitial), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interAdListener.onClick(position, type);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interAdListener.onClick(position, type);
                    }
                });
                // This cast fails unless the context is an Activity.
                ad.show((Activity) context);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                interAdListener.onClick(position, type);
            }
        });
    }

    /**
     * Adds a banner to the layout and loads it; null when premium.
     */
    public AdView showBannerAd(LinearLayout layout) {
        if (Static.isPremium()) {
            return null;
        }
        AdView adView = new AdView(context);
        adView.setAdUnitId(context.getString(R.string.admob_banner));
        adView.setAdSize(AdSize.BANNER);
        // The banner is added to the layout before loading, so it takes its place once the ad
        // arrives. Callers get the view back, or null when premium.
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A network that exists but is not connected counts as unavailable.
        return info != null && info.isConnected();
    }

    public void getVerifyDialog(String title, String message) {
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(context, R.style.ThemeDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), null)
                .show();
    }

    /**
     * Width of one of the columns across the screen, with gridPadding dp around each.
     */
    public int getColumnWidth(int columns, int gridPadding) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gridPadding, metrics);
        // Example: a 1080 px wide screen, 2 columns, and 8 dp padding at 3x density (24 px each).
        // There are three gaps of 24 px, so (1080 - 72) / 2 = 504.
        return (int) ((metrics.widthPixels - (columns + 1) * padding) / columns);
    }

    /**
     * Short count, e.g. 950 gives "950", 1500 "1.5K" and 2000000 "2M".
     */
    public String format(double number) {
        String[] units = {"", "K", "M", "B"};
        int unit = 0;
        // Divides by 1000 until the number is under 1000 or the unit reaches B. For example, 1234
        // becomes 1.234, shown as "1.2K"; 5e12 stops at 5000 and gives "5000B".
        while (number >= 1000 && unit < units.length - 1) {
            number /= 1000;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot whatever the device language is.
        return new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(number) + units[unit];
    }

    public Uri getAlbumArtUri(int albumId) {
        // Builds the MediaStore album-art URI for an album id, such as the ids that device songs
        // keep in their image fields.
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    public boolean isYoutubeAppInstalled() {
        try {
            // If the package is found the app is installed; NameNotFoundException means it is not.
            context.getPackageManager().getPackageInfo("com.google.android.youtube", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Online songs are shared as text, device songs as the audio file.
     */
    public void shareSong(ItemSong song, boolean isOnline) {
        Intent share = new Intent(Intent.ACTION_SEND);
        // The text part is sent in both cases. Device songs also attach their stored url as
        // EXTRA_STREAM.
        share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.listening) + " - " + song.getTitle() + "\n\nvia "
                + context.getString(R.string.app_name) + " - http://play.google.com/store/apps/details?id=" + context.getPackageName());
        if (isOnline) {
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_song));
        } else {
            share.setType("audio/mp3");
            // For device songs, url holds the file path they were built with.
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(song.getUrl()));
        }
        context.startActivity(Intent.createChooser(share, context.getString(R.string.share_song)));
    }

    /**
     * Lets the user pick a playlist of that kind for the song; the last entry asks the name of a
     * new playlist, which gets the song.
     */
    public void openPlaylists(final ItemSong song, final boolean isOnline) {
        final DBHelper dbHelper = new DBHelper(context);
        final ArrayList<ItemMyPlayList> playlists = dbHelper.loadPlayList(isOnline);
        // One more slot than there are playlists, for the new-playlist entry. A choice equal to
        // playlists.size() means that entry.
        String[] names = new String[playlists.size() + 1];
        for (int i = 0; i < playlists.size(); i++) {
            names[i] = playlists.get(i).getName();
        }
        names[playlists.size()] = context.getString(R.string.add_playlist);
        new AlertDialog.Builder(context, R.style.ThemeDialog)
                .setTitle(context.getString(R.string.add_to_playlist))
                .setItems(names, (dialog, which) -> {
                    if (which < playlists.size()) {
                        addToPlaylist(dbHelper, song, playlists.get(which).getId(), isOnline);
                    } else {
                        PromptDialog.open(context, context.getString(R.string.add_playlist), context.getString(R.string.add),
                                context.getString(R.string.cancel), name -> {
                                    // A blank or whitespace-only name creates nothing.
                                    if (!name.trim().isEmpty()) {
                                        ArrayList<ItemMyPlayList> all = dbHelper.addPlayList(name, isOnline);
                                        // addPlayList returns the playlists in _id order, so the
                                        // last one is the playlist just created.
                                        addToPlaylist(dbHelper, song, all.get(all.size() - 1).getId(), isOnline);
                                    }
                                });
                    }
                })
                .show();
    }

    private void addToPlaylist(DBHelper dbHelper, ItemSong song, String playlistId, boolean isOnline) {
        // The toast is shown right after the insert, without checking its result.
        dbHelper.addToPlayList(song, playlistId, isOnline);
        Toast.makeText(context, context.getString(R.string.added_to_playlist), Toast.LENGTH_SHORT).show();
    }

    /**
     * Lays the window out right to left when the language is written that way.
     */
    public void forceRTLIfSupported(Window window) {
        // Only switches to RTL; an LTR configuration leaves the window unchanged.
        if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public int getProgressPercentage(long current, long total) {
        // A zero or negative total gives 0. Otherwise integer division truncates: 30000 of 120000
        // gives 25, and 1 of 3 gives 33.
        return total > 0 ? (int) (current * 100 / total) : 0;
    }

    /**
     * Milliseconds of a "mm:ss" or "hh:mm:ss" duration, e.g. "1:02:03" gives 3723000.
     */
    public long calculateTime(String duration) {
        // Each part shifts the earlier ones by 60. For example, "03:05" gives 3*60 + 5 = 185 s, or
        // 185000 ms. A part that is not a number throws NumberFormatException.
        long seconds = 0;
        for (String part : duration.split(":")) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds * 1000;
    }

    public void animateHeartButton(View view) {
        AnimatorSet set = new AnimatorSet();
        // Both axes grow from 20% to full size over 300 ms. The overshoot interpolator with
        // tension 4 pushes the view past full size before it settles.
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 0.2f, 1f), ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.2f, 1f));
        set.setDuration(300);
        set.setInterpolator(new OvershootInterpolator(4));
        set.start();
    }
}
