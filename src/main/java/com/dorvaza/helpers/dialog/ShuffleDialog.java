/*
 * Shows a random song from the shared Constant.arrayList_play with a circular countdown, and
 * reports each song's index through ShuffleDialogResponse. onCreate binds the views, picks a first
 * song and starts a Timer whose ticks are posted to a Handler to drain the bar. When the bar
 * reaches zero, or the next button is pressed, selectRandomSong picks again and resets the
 * countdown. The choose button dismisses the dialog, which cancels the timer, so the last reported
 * index is the one left on screen.
 */
package com.dorvaza.helpers.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorvaza.item.ItemSong;
import com.dorvaza.onlinemp3.BaseActivity;
import com.dorvaza.onlinemp3.R;
import com.dorvaza.utils.Constant;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ShuffleDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private ImageView radioImage;
    private TextView radioNameText;
    private LinearLayout tagLayout;
    ProgressBar progressBar;
    /**
     * mTimer and progressTimerTask are replaced together by startProgressTimer and cancelled
     * together by dismiss.
     */
    private Timer mTimer;
    private TimerTask progressTimerTask;
    /**
     * Ticks since the last pick; the bar shows 100 minus this value.
     */
    private int progress;
    private ShuffleDialogResponse responseListener;

    public ShuffleDialog(Context context, ShuffleDialogResponse responseListener) {
        super(context);
        mContext = context;
        this.responseListener = responseListener;

        if (getWindow() == null) {
            dismiss();
        }
    }

    private void selectRandomSong() {
        // Resetting the counter and filling the bar restarts the countdown whether the pick came
        // from the timer or the next button.
        progress = 0;
        progressBar.setProgress(100);
        // With an empty play list nothing is shown or reported, but the countdown still restarts
        // and tries again next cycle.
        if (Constant.arrayList_play.size() != 0) {
            // The index is uniform over 0 to size minus one, so the same song can come up twice in
            // a row.
            int randomIndex = new Random().nextInt(Constant.arrayList_play.size());
            ItemSong song = Constant.arrayList_play.get(randomIndex);
            showSong(song, randomIndex);
        }
    }


    private void showSong(ItemSong song, int pos) {
        loadSongImage(song);
        radioNameText.setText(song.getTitle());
        // The listener hears about every song shown, not only the final one, each time as an index
        // into Constant.arrayList_play.
        responseListener.response(pos);
    }

    private void loadSongImage(ItemSong song) {

        Glide.with(getContext())
                .load(song.getImageSmall())
                .apply(RequestOptions
                        .circleCropTransform())
                .into(radioImage);

    }

    private void startProgressTimer() {
        // Cancelling the old task and timer keeps a second call from leaving two timers draining
        // the same bar.
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
            mTimer.cancel();
        }
        // The Handler binds to the calling thread, which is the main thread in onCreate, so the
        // timer thread's ticks touch views only through it.
        final Handler handler = new Handler();
        mTimer = new Timer(false);//schedule task
        progressTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(100 - progress);
                        progress++;
                        // Trace: after a pick progress is 0; tick 1 sets 100, and tick 101 sets 0
                        // and triggers a new pick, so at 80 ms per tick a song lasts about 8
                        // seconds.
                        if (progressBar.getProgress() == 0) {
                            selectRandomSong();
                        }
                    }
                });
            }
        };
        // The zero delay makes the first tick run at once, and later ticks follow every 80 ms.
        mTimer.scheduleAtFixedRate(progressTimerTask, 0, 80);
    }

    @Override
    public void dismiss() {
        // Stops the countdown and its timer thread, so the bar is no longer updated after the
        // dialog closes.
        progressTimerTask.cancel();
        mTimer.cancel();
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Choosing just closes the dialog; the listener already holds the index of the song on
            // screen.
            case R.id.img_choose_station:
                dismiss();
                break;
            case R.id.img_next_station:
                // Skips to another random song and, through the reset in selectRandomSong,
                // restarts the countdown.
                selectRandomSong();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(BaseActivity.getLastBackgroundForDialog());
        setContentView(R.layout.random_select_radio);
        this.findViewById(R.id.shuffle_main).setBackground(BaseActivity.getLastBackgroundForDialog());
        progressBar = findViewById(R.id.prg_circular_progressbar);
        radioImage = findViewById(R.id.img_radio_image);
        ImageView btnChoose = findViewById(R.id.img_choose_station);
        ImageView btnNext = findViewById(R.id.img_next_station);
        btnChoose.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        radioNameText = findViewById(R.id.txt_radio_player_radio_name);
        tagLayout = findViewById(R.id.linear_radio_tag);
        // The first pick happens before the timer starts, so the first tick sees progress 0 and a
        // full bar.
        selectRandomSong();
        startProgressTimer();


    }
}
