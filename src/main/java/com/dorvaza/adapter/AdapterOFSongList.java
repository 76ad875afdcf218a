/*
 * Shows a list of local songs with title, artist, duration and cover art, and marks the song that
 * is playing with an animated equalizer. The source string changes the behaviour: "downloads"
 * loads covers from file paths, hides some menu options and keeps the download record in step when
 * a song is deleted. The playlist source turns "add to playlist" into "remove from playlist".
 * Search works as in the playlist adapter, with allSongs as the full list and displayedSongs as
 * what the rows show, and row clicks report a position in allSongs. The options menu can share a
 * song, queue it, open a playlist picker, delete the file, search for it on YouTube, or set it as
 * the ringtone, notification or alarm sound once the system write-settings permission is granted.
 */
package com.dorvaza.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;
import com.dorvaza.interfaces.ClickListenerPlayList;
import com.dorvaza.item.ItemMyPlayList;
import com.dorvaza.item.ItemSong;
import com.dorvaza.onlinemp3.PlayerService;
import com.dorvaza.onlinemp3.R;
import com.dorvaza.utils.Constant;
import com.dorvaza.utils.DBHelper;
import com.dorvaza.utils.GlobalBus;
import com.dorvaza.utils.Methods;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class AdapterOFSongList extends RecyclerView.Adapter<AdapterOFSongList.SongViewHolder> {

    /**
     * Rows read from this list, which is either the same object as allSongs or a filtered copy
     * made by SongFilter.
     */
    private ArrayList<ItemSong> displayedSongs;
    private ArrayList<ItemSong> allSongs;
    private Context context;
    private ClickListenerPlayList listener;
    /**
     * Compared with the literal "downloads" and with the playlist string resource to pick the
     * cover source and the menu options.
     */
    private String source;
    private Methods utils;
    private DBHelper dbHelper;
    private SongFilter filter;

    /**
     * The caller's list is kept, not copied, so removals also change the list the caller holds.
     */
    public AdapterOFSongList(Context context, ArrayList<ItemSong> songArrayList, ClickListenerPlayList listener, String source) {
        this.displayedSongs = songArrayList;
        this.allSongs = songArrayList;
        this.context = context;
        this.source = source;
        this.listener = listener;
        utils = new Methods(context);
        dbHelper = new DBHelper(context);
    }

    ///
    // get position in the full song list for the player
    ///
    private int indexOfSong(String songId) {
        // Returns 0 when no id matches, the same value as a match at the first song. For example,
        // with allSongs [A, B, C] and a search showing only [C], row 0 maps to index 2.
        int index = 0;
        for (int i = 0, l = allSongs.size(); i < l; i++) {
            if (songId.equals(allSongs.get(i).getId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    ///
    // pass position and task ring/noti/alarm to set tone
    ///
    private void applySetAs(int position, String task) {
        // An unknown task string falls through every case and nothing is set.
        switch (task) {
            case "ring":
                setAsRingtone(displayedSongs.get(position));
                break;
            case "noti":
                setAsNotification(displayedSongs.get(position));
                break;
            case "alarm":
                setAsAlarm(displayedSongs.get(position));
                break;
        }
    }

    private void confirmDelete(final int position) {
        // The file paths are captured when the dialog opens, so confirming later acts on these
        // files even if the list changes in the meantime.
        final File file = new File(displayedSongs.get(position).getUrl());
        final File file_img = new File(displayedSongs.get(position).getImageBig());

        AlertDialog.Builder builder;
        // From API 21 up the dialog uses the app theme; older versions use the default one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, R.style.ThemeDialog);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(context.getString(R.string.delete));
        builder.setMessage(context.getString(R.string.sure_delete));
        builder.setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // When the file is already gone or cannot be deleted, nothing happens at all: no
                // database change, no list removal and no toast.
                if (file.exists() && file.delete()) {
                    // Only downloaded songs have a download record, so other sources skip the
                    // database step.
                    if (source.equals("downloads")) {
                        dbHelper.removeFromDownload(displayedSongs.get(position).getId());
                    }
                    file_img.delete();
                    // The row leaves the list after the file is deleted; the image delete's result
                    // is not checked. During a search the full list loses the song too.
                    allSongs.remove(displayedSongs.remove(position));
                    notifyItemRemoved(position);
                    Toast.makeText(context, context.getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { }
        });
        builder.show();
    }

    /**
     * Lint is suppressed because the switch below uses R.id values as case labels.
     */
    @SuppressLint("NonConstantResourceId")
    private void showOptionsMenu(ImageView ivOptions, final int position) {
        PopupMenu menu = new PopupMenu(context, ivOptions);
        menu.getMenuInflater().inflate(R.menu.popup_song_off, menu.getMenu());
        // Downloaded songs cannot be set as a tone, added to a playlist or queued.
        if (source.equals("downloads")) {
            menu.getMenu().findItem(R.id.popup_off_setas).setVisible(false);
            menu.getMenu().findItem(R.id.popup_off_add_song).setVisible(false);
            menu.getMenu().findItem(R.id.popup_off_add_queue).setVisible(false);
        }
        // In playlist view the same menu item is relabelled and, in the handler below, removes the
        // song instead of adding it.
        if (source.equals(context.getString(R.string.playlist))) {
            menu.getMenu().findItem(R.id.popup_off_add_song).setTitle(context.getString(R.string.remove));
        }
        // Queueing is hidden while the current queue is online or downloaded songs; the flag is
        // set on row click.
        if (Constant.isOnline || Constant.isDownloaded) {
            menu.getMenu().findItem(R.id.popup_off_add_queue).setVisible(false);
        }
        if (!utils.isYoutubeAppInstalled()) {
            menu.getMenu().findItem(R.id.popup_off_youtube).setVisible(false);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.popup_off_share:
                        utils.shareSong(displayedSongs.get(position), false);
                        break;

                    case R.id.popup_off_add_queue:
                        // The song is appended to the end of the shared queue; the queue's current
                        // position is not changed.
                        Constant.arrayList_play.add(displayedSongs.get(position)); // add song to the play queue
                        // A blank ItemMyPlayList is posted as a sticky event on the shared bus, so
                        // subscribers that register later still receive it.
                        GlobalBus.getBus().postSticky(new ItemMyPlayList("", "", null));
                        break;

                    case R.id.popup_off_add_song:
                        if (source.equals(context.getString(R.string.playlist))) { // for removing song from current playlist
                            dbHelper.removeFromPlayList(displayedSongs.get(position).getId(), false);
                            // During a search the full list also loses the song, so clearing the
                            // search does not bring it back.
                            allSongs.remove(displayedSongs.remove(position));
                            notifyItemRemoved(position);
                            Toast.makeText(context, context.getString(R.string.remove_from_playlist), Toast.LENGTH_SHORT).show();

                            // Checks the shown list, so removing the last match of a search also
                            // triggers onItemZero.
                            if (displayedSongs.size() == 0) {
                                listener.onItemZero();
                            }
                        } else {
                            utils.openPlaylists(displayedSongs.get(position), false);
                        }
                        break;

                    case R.id.popup_off_setas:
                        showSetAsDialog(position);
                        break;

                    case R.id.popup_off_delete:
                        confirmDelete(position);
                        break;

                    case R.id.popup_off_youtube:
                        // Setting the package limits the search intent to the YouTube app; the
                        // menu item is hidden when that app is missing.
                        Intent intent = new Intent(Intent.ACTION_SEARCH);
                        intent.setPackage("com.google.android.youtube");
                        intent.putExtra("query", displayedSongs.get(position).getTitle());
                        // The new-task flag lets the call work when the context is not an
                        // Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                }
                return true;
            }
        });
        menu.show();
    }

    @SuppressLint("InflateParams")
    private void showSetAsDialog(final int position) {
        // Inflated with no parent, which the lint suppression above allows; the bottom sheet gives
        // the view its layout.
        View view = ((LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_audio_setas, null);

        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        // The sheet's container view is made transparent so the layout's own background shows;
        // requireNonNull throws if the window or that view is missing.
        Objects.requireNonNull(Objects.requireNonNull(dialog.getWindow()).<View>findViewById(R.id.design_bottom_sheet)).setBackgroundResource(android.R.color.transparent);
        dialog.show();

        final LinearLayout ll_ring = dialog.findViewById(R.id.ll_set_ring);
        final LinearLayout ll_noti = dialog.findViewById(R.id.ll_set_noti);
        final LinearLayout ll_alarm = dialog.findViewById(R.id.ll_set_alarm);

        // The dialog stays open after a choice, and the same position is used for all three
        // options.
        ll_ring.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vv) {
                checkWriteSettingsThenSet(position, "ring");
            }
        });

        ll_noti.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vv) {
                checkWriteSettingsThenSet(position, "noti");
            }
        });

        ll_alarm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vv) {
                checkWriteSettingsThenSet(position, "alarm");
            }
        });
    }

    /**
     * Reads the song file's metadata, replaces any MediaStore row for the same path with a new
     * one, and makes the inserted URI the default alarm sound.
     */
    private void setAsAlarm(ItemSong s) {
        String url = s.getUrl();
        File sourceFile = new File(url);

        MediaMetadataRetriever md = new MediaMetadataRetriever();
        // MediaMetadataRetriever.setDataSource throws IllegalArgumentException when the path
        // cannot be opened.
        md.setDataSource(sourceFile.getAbsolutePath());
        String filename = sourceFile.getName();
        // A missing duration stays null; the parse below throws on text that is not a number.
        String duration = md.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String author = md.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Audio.Media.DATA, url);
        // The title is the file name with its extension, not the song title.
        cv.put(MediaStore.MediaColumns.TITLE, filename);
        cv.put(MediaStore.MediaColumns.SIZE, sourceFile.length());
        cv.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        cv.put(MediaStore.Audio.Media.ARTIST, author);
        cv.put(MediaStore.Audio.Media.DURATION, duration == null ? null : Integer.parseInt(duration));
        // All four tone flags are set, so one MediaStore row can serve as any kind of tone.
        cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        cv.put(MediaStore.Audio.Media.IS_ALARM, true);
        cv.put(MediaStore.Audio.Media.IS_MUSIC, true);

        // remove the old entry from DB
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(sourceFile.getAbsolutePath());
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{sourceFile.getAbsolutePath()});

        Uri ringtoneUri = context.getContentResolver().insert(uri, cv);
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, ringtoneUri);

        Toast.makeText(context, context.getString(R.string.alarm_set), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same steps as setAsAlarm, but the duration is stored as the raw metadata string and the
     * default ringtone is changed.
     */
    private void setAsRingtone(ItemSong s) {
        String url = s.getUrl();
        File sourceFile = new File(url);

        MediaMetadataRetriever md = new MediaMetadataRetriever();
        md.setDataSource(sourceFile.getAbsolutePath());
        String filename = sourceFile.getName();
        String duration = md.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String author = md.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Audio.Media.DATA, url);
        cv.put(MediaStore.MediaColumns.TITLE, filename);
        cv.put(MediaStore.MediaColumns.SIZE, sourceFile.length());
        cv.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        cv.put(MediaStore.Audio.Media.ARTIST, author);
        cv.put(MediaStore.Audio.Media.DURATION, duration);
        cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        cv.put(MediaStore.Audio.Media.IS_ALARM, true);
        cv.put(MediaStore.Audio.Media.IS_MUSIC, true);

        // remove the old entry from DB
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(sourceFile.getAbsolutePath());
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{sourceFile.getAbsolutePath()});

        // The inserted row's URI becomes the default ringtone.
        Uri ringtoneUri = context.getContentResolver().insert(uri, cv);
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringtoneUri);

        Toast.makeText(context, context.getString(R.string.ringtone_set), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same steps as setAsRingtone, but the default notification sound is changed.
     */
    private void setAsNotification(ItemSong s) {
        String url = s.getUrl();
        File sourceFile = new File(url);

        MediaMetadataRetriever md = new MediaMetadataRetriever();
        md.setDataSource(sourceFile.getAbsolutePath());
        String filename = sourceFile.getName();
        String duration = md.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String author = md.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Audio.Media.DATA, url);
        cv.put(MediaStore.MediaColumns.TITLE, filename);
        cv.put(MediaStore.MediaColumns.SIZE, sourceFile.length());
        cv.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        cv.put(MediaStore.Audio.Media.ARTIST, author);
        cv.put(MediaStore.Audio.Media.DURATION, duration);
        cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        cv.put(MediaStore.Audio.Media.IS_ALARM, true);
        cv.put(MediaStore.Audio.Media.IS_MUSIC, true);

        // remove the old entry from DB
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(sourceFile.getAbsolutePath());
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{sourceFile.getAbsolutePath()});

        // The inserted row's URI becomes the default notification sound.
        Uri ringtoneUri = context.getContentResolver().insert(uri, cv);
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, ringtoneUri);

        Toast.makeText(context, context.getString(R.string.noti_set), Toast.LENGTH_SHORT).show();
    }

    private void checkWriteSettingsThenSet(int position, String task) {
        // on marshmallow and above, ask for the write settings permission before setting the tone
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the permission only the system settings screen opens and nothing is set; the
            // user has to pick the option again after granting it.
            if (!Settings.System.canWrite(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                context.startActivity(intent);
            } else {
                applySetAs(position, task);
            }
        } else {
            // Below API 23 there is no runtime write-settings check, so the tone is applied at
            // once.
            applySetAs(position, task);
        }
    }

    ///
    // get filter for using search option
    ///
    public Filter getFilter() { // initialize filter using search
        // Built on first use and then reused, so the adapter has one filter instance.
        if (filter == null)
            filter = new SongFilter();

        return filter;
    }

    ///
    // get item for onclick
    ///
    public ItemSong getItem(int position) {
        return displayedSongs.get(position);
    }

    ///
    // get item size
    ///
    @Override
    public int getItemCount() {
        return displayedSongs.size();
    }

    ///
    // set data in view holder
    ///
    @Override
    public void onBindViewHolder(@NonNull final SongViewHolder holder, final int position) {

        // Text uses the bound position, while the cover below reads the holder's current adapter
        // position.
        holder.titleView.setText(displayedSongs.get(position).getTitle());
        holder.durationView.setText(displayedSongs.get(position).getDuration());

        Uri myUri;

        // Downloaded songs keep a file path in the small image field; other songs keep an album id
        // as integer text in the big image field, which parseInt requires.
        if (source.equals("downloads")) {
            myUri = Uri.fromFile(new File(displayedSongs.get(holder.getAdapterPosition()).getImageSmall()));
        } else {
            myUri = utils.getAlbumArtUri(Integer.parseInt(displayedSongs.get(holder.getAdapterPosition()).getImageBig()));
        }
        Picasso.get().load(myUri).placeholder(R.drawable.placeholder_song).into(holder.thumbnailView);

        // When playing, the queue entry at playPos must exist; the row whose id matches it shows
        // the equalizer in place of the thumbnail.
        if (PlayerService.getIsPlayling() && Constant.arrayList_play.get(Constant.playPos).getId().equals(displayedSongs.get(position).getId())) {
            holder.thumbnailView.setVisibility(View.GONE);
            holder.equalizerView.setVisibility(View.VISIBLE);
            holder.equalizerView.animateBars();
        } else {
            holder.thumbnailView.setVisibility(View.VISIBLE);
            holder.equalizerView.setVisibility(View.GONE);
            holder.equalizerView.stopBars();
        }

        holder.artistView.setText(displayedSongs.get(position).getArtist());

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records whether the tapped list is downloads before the listener starts
                // playback, and showOptionsMenu reads that flag later.
                Constant.isDownloaded = source.equals("downloads");
                // The listener gets the index in allSongs, not in the filtered list, so the player
                // can address the full list. NO_POSITION means the row is being removed.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onClick(indexOfSong(displayedSongs.get(holder.getAdapterPosition()).getId()));
                }
            }
        });

        holder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The position is read at click time so the menu acts on the item now in that
                    // row.
                    showOptionsMenu(holder.optionButton, holder.getAdapterPosition());
                }
            }
        });
    }

    ///
    // create viewholder
    ///
    @NonNull
    @Override
    public AdapterOFSongList.SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_offline_songs, parent, false);
        return new SongViewHolder(view);
    }

    ///
    // get item id
    ///
    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when earlier rows are removed.
        return position;
    }

    /**
     * Holds the row's views, looked up once when the row is created; equalizerView and
     * thumbnailView share the same spot and only one is visible.
     */
    class SongViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root;
        TextView titleView, durationView, artistView;
        ImageView thumbnailView, optionButton;
        EqualizerView equalizerView;

        SongViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.ll_off_songlist);
            titleView = view.findViewById(R.id.tv_off_songlist_name);
            durationView = view.findViewById(R.id.tv_off_songlist_duration);
            equalizerView = view.findViewById(R.id.equalizer_view_off);
            artistView = view.findViewById(R.id.tv_off_songlist_art);
            thumbnailView = view.findViewById(R.id.iv_off_songlist);
            optionButton = view.findViewById(R.id.iv_off_songlist_option);
        }
    }

    ///
    // filter result on search
    ///
    private class SongFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both the query and each title are lowercased, so matching ignores case, for example
            // "love" matches "Lovely Day"; the constraint must not be null.
            constraint = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            if (constraint.toString().length() > 0) {
                ArrayList<ItemSong> filteredItems = new ArrayList<>();

                // Always scans allSongs, so each search starts from the full list and not from the
                // previous result.
                for (int i = 0, l = allSongs.size(); i < l; i++) {
                    ItemSong m = allSongs.get(i);
                    if (m.getTitle().toLowerCase().contains(constraint))
                        filteredItems.add(allSongs.get(i));
                }

                results.count = filteredItems.size();
                results.values = filteredItems;
            } else {
                synchronized (this) {
                    // An empty query returns allSongs itself, not a copy, so displayedSongs
                    // becomes the same list again.
                    results.values = allSongs;
                    results.count = allSongs.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android runs this on the main thread after performFiltering has finished, then every
            // row is redrawn.
            displayedSongs = (ArrayList<ItemSong>) results.values;
            notifyDataSetChanged();
        }

    }
}
