/*
 * Lists recorded audio files and lets the user play, rename or delete each one. onCreateView
 * starts loadRecordedAudios, which asks RecordAudioHelper for the recordings. In its callback it
 * installs a new adapter over the returned list and swaps the progress bar for the list. Each
 * row's buttons call back into fragment methods: a tap plays the file in an external app, the edit
 * button opens a rename dialog that reloads the whole list after saving, and the remove button
 * asks for confirmation, deletes the files and drops the row from the adapter's list.
 */
package com.dorvaza.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.AsynResponse;
import com.dorvaza.GlideImageLoader;
import com.dorvaza.models.Audio;
import com.dorvaza.onlinemp3.R;
import com.dorvaza.utils.RecordAudioHelper;
import com.dorvaza.utils.RecordAudioHelperResponse;
import com.dorvaza.helpers.dialog.ConfirmDialog;
import com.dorvaza.helpers.dialog.DialogResponse;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class RecordFragment extends Fragment {

    /**
     * Hidden by the layout's own settings until the first successful load; set visible in the load
     * callback.
     */
    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    /**
     * Creates the fragment with an empty argument bundle; nothing reads arguments in this class.
     */
    public static RecordFragment newInstance() {
        RecordFragment fragment = new RecordFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens a dialog prefilled with the audio's singer and song. Saving passes both edited texts
     * to reName and then reloads the whole list from RecordAudioHelper, rather than updating one
     * row, so the adapter is replaced with fresh data.
     */
    public void edit(final Audio audio) {
        Log.d("MANRA", "edit: " + audio.getName());
        Log.d("MANRA", "edit: " + audio.getImagePath());
        Log.d("MANRA", "edit: " + audio.getPath());
        Log.d("MANRA", "edit: " + audio.getFullPath(getContext()));

        // The dialog lives only for this call; the listeners below hold the only references to it
        // and dismiss it on either button.
        final Dialog alertDialog = new Dialog(getContext());
        alertDialog.setContentView(R.layout.edit_record);
        Button ok = alertDialog.findViewById(R.id.ok);
        Button cancel = alertDialog.findViewById(R.id.cancel);
        final EditText singer = alertDialog.findViewById(R.id.singer);
        final EditText song = alertDialog.findViewById(R.id.song);
        singer.setText(audio.getSinger());
        song.setText(audio.getSong());
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MANRA", "editSave: " + singer.getText().toString() + " " + song.getText().toString());
                audio.reName(getContext(), singer.getText().toString(), song.getText().toString());
                loadRecordedAudios();
                alertDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Each successful load builds a new adapter over the returned list instead of updating the
     * existing one. On failure only a toast is shown, so the progress bar stays visible and the
     * list keeps whatever it had.
     */
    protected void loadRecordedAudios() {
        new RecordAudioHelper(getContext()).getRadios(new RecordAudioHelperResponse() {
            @Override
            public void failure(String error) {
                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void response(List<Audio> list) {
                Log.d("MANRA", "response: " + list.size());
                // The adapter keeps this list by reference, and later removals mutate it directly.
                recyclerView.setAdapter(new RecordRecyclerViewAdapter(getContext(), list));
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the category list layout, which provides both the list and progress_bar ids used
        // here.
        View view = inflater.inflate(R.layout.fragment_category_list, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.list);
        progressBar = view.findViewById(R.id.progress_bar);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Must run after recyclerView and progressBar are assigned, since the callback touches
        // both.
        loadRecordedAudios();
        return view;
    }

    /**
     * The image file is deleted only when a path is set and the file exists. The row is removed
     * only when the audio file is deleted; otherwise the error is reported and the row stays.
     */
    public void onRecordFragmentDeleteInteraction(final Audio audio, final AsynResponse response) {
        ConfirmDialog.open(getContext(), "Kayıt Sil?",
                "Kaydı silmek istediğinize emin misiniz?", "EVET", "HAYIR", new DialogResponse() {
                    @Override
                    public void response(String result) {
                        // The result string from the dialog is ignored; reaching this callback is
                        // what triggers deletion.
                        File fdelete = new File(audio.getPath());
                        if (audio.getImagePath() != null) {
                            File fImg = new File(audio.getImagePath());
                            if (fImg.exists()) {
                                fImg.delete();
                            }
                        }
                        if (fdelete.delete()) {
                            response.success();
                        } else {
                            response.error();
                        }
                    }
                });
    }

    /**
     * Hands the file to any app that can view audio. A failure anywhere in the block, including no
     * matching app, ends in the cannot_play_mp3 toast instead of a crash.
     */
    public void onRecordFragmentInteraction(Audio audio) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Allow passing a file:// uri to the external player
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The wildcard audio type lets the chooser match any player that accepts audio.
            intent.setDataAndType(Uri.fromFile(new File(audio.getPath())), "audio/*");
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getContext(), R.string.cannot_play_mp3, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Binds recordings to rows and wires each row's play, edit and remove actions back to the
     * enclosing fragment.
     */
    public class RecordRecyclerViewAdapter extends RecyclerView.Adapter<RecordRecyclerViewAdapter.ViewHolder> {

        final List<Audio> audios;
        private final Context context;
        /**
         * Set on click but never read.
         */
        private int selectedPosition = -1;

        /**
         * Uses the passed list directly rather than a copy, so removals here also change the
         * caller's list.
         */
        public RecordRecyclerViewAdapter(Context context, List<Audio> items) {
            audios = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return audios.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // mItem is kept on the holder so the play and remove listeners act on the recording
            // bound to this row.
            holder.mItem = audios.get(position);
            holder.singer.setText(audios.get(position).getSinger());
            holder.song.setText(audios.get(position).getSong());
            holder.date.setText(audios.get(position).getDate());
            // Without an image path the row shows the mp3 drawable; with one, Glide also uses it
            // as the placeholder.
            if (audios.get(position).getImagePath() != null)
                GlideImageLoader.displayImage(context, holder.image, audios.get(position).getImagePath(), R.drawable.mp3);
            else holder.image.setImageResource(R.drawable.mp3);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    if (null != holder.mItem) {
                        onRecordFragmentInteraction(holder.mItem);
                    }
                    notifyDataSetChanged();
                }
            });
            holder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRecordFragmentDeleteInteraction(holder.mItem,
                            new AsynResponse() {
                                @Override
                                public void error() {
                                    Toast.makeText(holder.mView.getContext(), R.string.audio_deleted_error, Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void success() {
                                    Toast.makeText(holder.mView.getContext(), R.string.audio_deleted_successfully, Toast.LENGTH_LONG).show();
                                    // Uses the position captured at bind time.
                                    // notifyItemRangeChanged follows the removal so rows after it
                                    // rebind and capture their new, shifted positions; for
                                    // example, removing row 2 of 5 rebinds rows 2 to 3 of the
                                    // remaining 4.
                                    audios.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, audios.size());
                                }
                            });
                    notifyDataSetChanged();
                }
            });


            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the audio up by the bound position at click time rather than using
                    // mItem.
                    edit(audios.get(position));
                }
            });


        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates each row against the parent so its layout params apply, without attaching
            // it.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_record, parent, false);
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView singer;
            public final TextView song;
            public final TextView date;
            public final TextView time;
            public final ImageView image;
            public final ImageView edit;
            public Audio mItem;
            public final ImageView remove;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                // fragment_record must contain views with all of these ids.
                image = view.findViewById(R.id.image);
                singer = view.findViewById(R.id.singer);
                song = view.findViewById(R.id.song);
                date = view.findViewById(R.id.date);
                time = view.findViewById(R.id.time);
                edit = view.findViewById(R.id.edit);
                remove = view.findViewById(R.id.remove);
            }

        }
    }
}
