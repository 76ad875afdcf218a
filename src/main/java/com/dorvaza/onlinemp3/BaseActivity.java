/*
 * Runs the app's main screen around a sliding now-playing panel, controlling a PlayerService only
 * through intents such as play, toggle, next and previous, and redrawing itself from sticky
 * event-bus events while registered between onStart and onStop. The play queue and its index live
 * in the static fields Constant.arrayList_play and Constant.playPos. The pager adapter, the text
 * updates, sharing, favourites and the description sheet all read those two fields directly. A
 * recording feature saves the current stream through RecordStreamUtil after a three-step
 * permission chain, with a one-second timer showing elapsed time. The adView2 banner and the
 * native ad load only when Static.isPremium() is false, and a second banner bar slides in over the
 * mini player after a period without touches.
 */
package com.dorvaza.onlinemp3;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.labo.kaji.relativepopupwindow.RelativePopupWindow;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.dorvaza.TemplateView;
import com.dorvaza.XRadioSettingManager;
import com.dorvaza.asyncTask.LoadSong;
import com.dorvaza.fragment.FragmentMain;
import com.dorvaza.helpers.dialog.SleepDialog;
import com.dorvaza.interfaces.SongListener;
import com.dorvaza.item.ItemMyPlayList;
import com.dorvaza.item.ItemSong;
import com.dorvaza.item.MessageEvent;
import com.dorvaza.request.CacherHelper;
import com.dorvaza.utils.Constant;
import com.dorvaza.utils.DBHelper;
import com.dorvaza.utils.FavHelper;
import com.dorvaza.utils.GlobalBus;
import com.dorvaza.utils.Methods;
import com.dorvaza.utils.PausableRotateAnimation;
import com.dorvaza.utils.RecordStreamUtil;
import com.dorvaza.utils.StringHelper;
import com.dorvaza.utils.billing.Static;
import com.dorvaza.utils.permission.PermissionHelper;
import com.dorvaza.utils.permission.PermissionHelperResponse;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the click listener for every player button, so onClick dispatches on the
 * view id. When the panel is collapsed it shows the min header with the bottom ad bar. When
 * expanded it shows the max header with the song pager or a native ad.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * isPanelExpanded is set to false at slide offset 0 and to true at offset 1. isImageRotating
     * records whether the playing cover's rotation has already been started; track changes reset
     * it so changeImageAnimation builds a new animation instead of resuming the old one.
     */
    Boolean isPanelExpanded = false, isImageRotating = false;

    AudioManager audioManager;
    AdView bannerAdView;
    BottomSheetDialog bottomSheetDialog;
    LinearLayout adContainer;
    NavigationView navigationView;
    RelativeLayout minHeader, maxHeader, loadingLayout;
    Toolbar toolbar;
    DBHelper dbHelper;
    RatingBar ratingBar;
    SeekBar minSeekBar;
    View rateView, downloadView, playlistView, likeBackgroundView;
    TextView titleText, artistText, songCountText, minTitle, minArtist, maxTitle, maxArtist;
    RoundedImageView minSongImage, maxSongImage, currentRotatingImage;
    ImageView musicBgImage, minPreviousButton, minPlayButton, minNextButton, favButton,
            optionButton, shuffleButton, add2SleepButton, repeatButton, previousButton, nextButton, playButton,
            shareButton, downloadButton, rateButton, volumeButton, likeIcon;
    ProgressBar minLoadingBar;
    Animation slideUpBarAnim, slideDownBarAnim, slideUpMinAnim, slideDownMinAnim;
    SongPagerAdapter pagerAdapter;
    SlidingUpPanelLayout slidingLayout;
    private ViewPager songPager;
    PausableRotateAnimation rotateAnim;
    /**
     * Built by updateBackground from the saved start and end colors and handed to other screens
     * through getLastBackground; it stays null until an onResume finds both colors non-zero.
     */
    private static GradientDrawable lastBackground;
    /**
     * Set through setFragmentMain so that updateBackground can ask that fragment to recolor its
     * tabs after the gradient changes.
     */
    private static FragmentMain mainFragment;
    DrawerLayout drawerLayout;
    Methods appMethods;

    /**
     * Drives seekRunnable, which refreshes the mini seek bar once a second while playback runs.
     */
    private Handler removeHandler = new Handler();

    /**
     * Holds the pending adTimerRunnable; startAdTimeCount replaces it on every call, so only one
     * slide-in is ever queued.
     */
    private Handler adHandler = new Handler();
    /**
     * True while the keep-screen-on window flag has been added by the download button; each press
     * flips it.
     */
    private boolean isSleepMode = false;

    private String recordFileName = null;
    private String recordAlias = null;
    ImageView recordButton;
    private ImageView internetIcon;
    private boolean isRecording;
    private RecordStreamUtil recordUtil;
    private String recordTitle;
    private String recordImageUrl;

    //Zamanlayıcı
    private Handler timerHandler;
    private String recordArtist;
    /**
     * Elapsed recording time in whole seconds, reset to 0 by startRecording and increased by
     * timerRunnable.
     */
    private long recordSeconds = 0;
    private TextView recordTimeText;
    /**
     * Ticks once a second while recording and writes minutes and seconds only, so hours are
     * dropped: 3725 seconds gives (3725 % 3600) / 60 = 2 and 3725 % 60 = 5, shown as "02:05".
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            recordSeconds++;
            try {
                recordTimeText.setText(String.format("%02d:%02d", (recordSeconds % 3600) / 60, recordSeconds % 60));
            }catch (Exception e){
                e.printStackTrace();
            }

            // The tick reschedules itself only while timerHandler is non-null, so stopRecording
            // ends the loop by setting it to null, even if a tick is already running.
            if(timerHandler != null){
                timerHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Returns null until updateBackground has run with two non-zero colors.
     */
    public static GradientDrawable getLastBackground() {
        return lastBackground;
    }

    /**
     * Unlike getLastBackground, reads the saved colors again on every call through the application
     * context, passing the start color in both of the first two slots.
     */
    public static GradientDrawable getLastBackgroundForDialog() {
        return XRadioSettingManager.getGradientDrawable(Color.parseColor(XRadioSettingManager.getStartColor(Static.getContext())),
                Color.parseColor(XRadioSettingManager.getStartColor(Static.getContext())), Color.parseColor(XRadioSettingManager.getEndColor(Static.getContext()))
        );
    }

    public static void setFragmentMain(FragmentMain fragmentMain) {
        mainFragment = fragmentMain;
    }

    /**
     * Builds the whole screen in a fixed order. It loads the banner, sets the shared context and
     * cache helpers, finds every view and attaches the click, panel and pager listeners. Next it
     * fills the queue, either from recent songs or from a pushed song id. Last it sets up the
     * sliding ad bar and starts its countdown.
     */
    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // This local variable is separate from the field bannerAdView; the field is assigned later
        // by setUpBannerAdonMusic and is the one the ad-bar logic checks.
        AdView bannerAdView = findViewById(R.id.adView2);
        if (Static.isPremium()) {
            bannerAdView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAdView.loadAd(adRequest);
            bannerAdView.setVisibility(View.VISIBLE);
        }
        // Other classes read Constant.context; onSongChange sets it again each time a song event
        // arrives.
        Constant.context = this;
        // The device's ANDROID_ID becomes part of the single-song request and of its cache key
        // below.
        androidId = Settings.Secure.getString(
                getContentResolver(),
                Settings.Secure.ANDROID_ID);
        CacherHelper.setContext(this);
        nativeTemplate = findViewById(R.id.native_template);
        recordTimeText = findViewById(R.id.iv_music_record_time);
        internetIcon = findViewById(R.id.iv_music_internet);

        appMethods = new Methods(BaseActivity.this);
        dbHelper = new DBHelper(BaseActivity.this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        adContainer = findViewById(R.id.ll_adView);
        slidingLayout = findViewById(R.id.sliding_layout);

        toolbar = findViewById(R.id.toolbar_offline_music);
        setSupportActionBar(toolbar);
        appMethods.forceRTLIfSupported(getWindow());
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState runs after the listener is added so the toolbar's drawer icon matches the
        // drawer's current open or closed state.
        toggle.syncState();

        pagerAdapter = new SongPagerAdapter();

        navigationView = findViewById(R.id.nav_view);
        songPager = findViewById(R.id.viewPager_song);
        // Keeps pages up to five positions away from the current one built, for example pages 5 to
        // 15 around page 10, so findViewWithTag can reach nearby covers.
        try {
            songPager.setOffscreenPageLimit(5);
        } catch (Exception e) {
            songPager.setOffscreenPageLimit(4);
        }
        minHeader = findViewById(R.id.rl_min_header);
        maxHeader = findViewById(R.id.ll_max_header);
        loadingLayout = findViewById(R.id.rl_music_loading);

        ratingBar = findViewById(R.id.rb_music);

        minSeekBar = findViewById(R.id.seekbar_min);
        minSeekBar.setPadding(0, 0, 0, 0);

        RelativeLayout rl = findViewById(R.id.rl);
        // An empty listener still makes the layout clickable, so taps on it are consumed instead
        // of reaching views underneath.
        rl.setOnClickListener(view -> {

        });

        musicBgImage = findViewById(R.id.iv_music_bg);
        playButton = findViewById(R.id.iv_music_play);
        nextButton = findViewById(R.id.iv_music_next);
        previousButton = findViewById(R.id.iv_music_previous);
        shuffleButton = findViewById(R.id.iv_music_shuffle);
        repeatButton = findViewById(R.id.iv_music_repeat);
        add2SleepButton = findViewById(R.id.iv_music_add2sleep);
        shareButton = findViewById(R.id.iv_music_share);
        downloadButton = findViewById(R.id.iv_music_download);
        rateButton = findViewById(R.id.iv_music_rate);
        volumeButton = findViewById(R.id.iv_music_volume);
        rateView = findViewById(R.id.view_music_rate);
        downloadView = findViewById(R.id.view_music_download);
        playlistView = findViewById(R.id.view_music_playlist);
        likeBackgroundView = findViewById(R.id.vBgLike);


        minSongImage = findViewById(R.id.iv_min_song);
        maxSongImage = findViewById(R.id.iv_max_song);
        minPreviousButton = findViewById(R.id.iv_min_previous);
        minPlayButton = findViewById(R.id.iv_min_play);
        recordButton = findViewById(R.id.iv_music_record);
        minNextButton = findViewById(R.id.iv_min_next);
        favButton = findViewById(R.id.iv_max_fav);
        optionButton = findViewById(R.id.iv_max_option);
        likeIcon = findViewById(R.id.ivLike);

        songCountText = findViewById(R.id.tv_music_song_count);
        titleText = findViewById(R.id.tv_music_title);
        artistText = findViewById(R.id.tv_music_artist);
        minTitle = findViewById(R.id.tv_min_title);
        minArtist = findViewById(R.id.tv_min_artist);
        minArtist.setSelected(true);
        maxTitle = findViewById(R.id.tv_max_title);
        maxArtist = findViewById(R.id.tv_max_artist);
        minArtist.setSelected(true);

        optionButton.setColorFilter(Color.WHITE);

        favButton.setOnClickListener(this);
        optionButton.setOnClickListener(this);
        minPlayButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        minNextButton.setOnClickListener(this);
        minPreviousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        add2SleepButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);

        minLoadingBar = findViewById(R.id.pb_min_loading);
        ImageView whiteblur = findViewById(R.id.iv_music_white_blur);
        // The white blur is half the screen tall and pinned to the bottom: on a 2000 px screen it
        // is 1000 px high.
        RelativeLayout.LayoutParams paramsBlur = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, appMethods.getScreenHeight() * 50 / 100);
        paramsBlur.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        whiteblur.setLayoutParams(paramsBlur);

        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float slideOffset) {
                // Offset 0 is fully collapsed and offset 1 fully expanded; in between both headers
                // stay visible and cross-fade, so at 0.25 the min header has alpha 0.75 and the
                // max header 0.25.
                if (slideOffset == 0.0) {
                    isPanelExpanded = false;
                    minHeader.setVisibility(View.VISIBLE);
                    maxHeader.setVisibility(View.INVISIBLE);

                } else if (slideOffset > 0 && slideOffset < 1) {
                    minHeader.setVisibility(View.VISIBLE);
                    maxHeader.setVisibility(View.VISIBLE);

                    if (isPanelExpanded) {
                        minHeader.setAlpha(1 - slideOffset);
                        maxHeader.setAlpha(0 + slideOffset);
                    } else {
                        minHeader.setAlpha(1 - slideOffset);
                        maxHeader.setAlpha(slideOffset);
                    }
                } else {
                    isPanelExpanded = true;
                    // Runs on every full expansion, but bindNativeAdView's loading flag keeps
                    // repeated callbacks from starting a second ad request.
                    bindNativeAdView();
                    minHeader.setVisibility(View.INVISIBLE);
                    maxHeader.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // On expansion the pager jumps to the playing song and its pages are refreshed, so
                // each page's play overlay matches the current playPos.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    try {
                        songPager.setCurrentItem(Constant.playPos);
                    } catch (Exception e) {
                    }
                    try {
                        pagerAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        newRotateAnim();
        songPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Swiping only repaints the texts for the swiped-to song and does not change
                // playback. The play overlay stays visible on every page except the playing one,
                // so the user can tap it to start that song.
                changeTextPager(Constant.arrayList_play.get(position));
                View newView = songPager.findViewWithTag("myview" + position);
                if (newView != null) {
                    ImageView playImage = newView.findViewById(R.id.iv_vp_play);

                    if (Constant.playPos == position) {
                        playImage.setVisibility(View.GONE);
                    } else {
                        playImage.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // "0" means no pushed song id is waiting; the queue is then filled from recent songs only
        // if it is empty.
        if (Constant.pushSID.equals("0")) {
            if (Constant.arrayList_play.size() == 0) {

                Constant.arrayList_play.addAll(dbHelper.loadDataRecent(true, Constant.recentLimit));
                // The song is posted as a sticky event, so onSongChange still receives it when
                // onStart registers the activity after onCreate.
                if (Constant.arrayList_play.size() > 0 && Constant.playPos != -1) {
                    GlobalBus.getBus().postSticky(Constant.arrayList_play.get(Constant.playPos));
                }
            }
        } else {
            // Loads the pushed song id. The request arguments and the cache key are built with the
            // current pushSID before execute() runs, and onStart then resets pushSID to "0" so the
            // push is handled only once.
            new LoadSong(BaseActivity.this, new SongListener() {
                @Override
                public void onStart() {
                    Constant.pushSID = "0";
                }

                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onEnd(String success, String verifyStatus, String message, ArrayList<ItemSong> arrayListAlbumSongs) {

                    // A success of "1" with at least one song replaces the queue, marks it online,
                    // points playPos at its first song and asks the service to play. A verify
                    // status of "-1" shows the unauthorised-access dialog instead.
                    if (success.equals("1") && !verifyStatus.equals("-1")) {
                        if (arrayListAlbumSongs.size() > 0) {

                            Constant.isOnline = true;
                            Constant.arrayList_play.clear();
                            Constant.arrayList_play.addAll(arrayListAlbumSongs);
                            Constant.playPos = 0;
                            Intent pm = new Intent(BaseActivity.this, PlayerService.class);
                            pm.setAction("action.ACTION_PLAY");
                            startService(pm);
                        }
                    } else if (verifyStatus.equals("-1")) {
                        appMethods.getVerifyDialog(getString(R.string.error_unauth_access), message);
                    }
                }
            }, appMethods.getAPIRequest("single_song", 0, androidId,
                    Constant.pushSID, "", "", "", "", "",
                    "", "", "", "",
                    "", "", "",
                    "", null), "single_song" + androidId + Constant.pushSID).execute();
        }

        // setUpBannerAdonMusic also builds the slide animations that slideBars uses, so it has to
        // run before the first ad-timer tick posted by startAdTimeCount.
        setUpBannerAdonMusic();
        startAdTimeCount();

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * Stops a running recording; otherwise it starts the permission chain at step 0, whose final
     * success calls startRecording.
     */
    private void toggleRecording() {
        if (isRecording) {
            stopRecording();
        } else {
            requestPermissionWriteExternalStorage(0);
        }
    }

    /**
     * Loads separate instances of the same slide animations for the ad bar and for the min header,
     * so each animation can carry its own listener. The listeners swap the two views: a view
     * becomes VISIBLE when its slide-up starts and GONE when its slide-down ends.
     */
    private void initAnimations() {
        slideUpBarAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        slideDownBarAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down);

        slideUpBarAnim.setInterpolator(new OvershootInterpolator(0.5f));
        slideDownBarAnim.setInterpolator(new OvershootInterpolator(0.5f));

        slideUpMinAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        slideDownMinAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down);

        slideUpMinAnim.setInterpolator(new OvershootInterpolator(0.5f));
        slideDownMinAnim.setInterpolator(new OvershootInterpolator(0.5f));

        slideDownBarAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adContainer.setVisibility(View.GONE);
            }
        });
        slideUpBarAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        slideDownMinAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                minHeader.setVisibility(View.GONE);
            }
        });
        slideUpMinAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                minHeader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    @SuppressLint("InflateParams")
    private void showOptionsMenu() {
        PopupMenu popup = new PopupMenu(BaseActivity.this, optionButton);
        popup.getMenuInflater().inflate(R.menu.popup_base_option, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.popup_base_desc) {

                    if (Constant.arrayList_play.size() > 0) {
                        showBottomSheetDialog();
                    }
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Songs that are neither online nor downloaded are shared as an audio stream, and only after
     * checkPer passes. If checkPer fails it has just requested permissions, so the user has to tap
     * share again. All other songs are shared as text with a store link. Both paths use the
     * pager's visible page, not playPos.
     */
    private void shareSong() {

        if (Constant.arrayList_play.size() > 0) {
            if (!Constant.isOnline && !Constant.isDownloaded) {
                if (checkPer()) {
                    Intent shareFile = new Intent(Intent.ACTION_SEND);
                    shareFile.setType("audio/mp3");
                    shareFile.putExtra(Intent.EXTRA_STREAM, Uri.parse(Constant.arrayList_play.get(songPager.getCurrentItem()).getUrl()));
                    shareFile.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.listening) + " - "
                            + Constant.arrayList_play.get(songPager.getCurrentItem()).getTitle() + "\n\nvia "
                            + getResources().getString(R.string.app_name) + " - " + "http://play.google.com/store/apps/details?id="
                            + getPackageName());
                    startActivity(Intent.createChooser(shareFile, getResources().getString(R.string.share_song)));
                }
            } else {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_song));
                share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.listening) + " - "
                        + Constant.arrayList_play.get(songPager.getCurrentItem()).getTitle() + "\n\nvia "
                        + getResources().getString(R.string.app_name) + " - " + "http://play.google.com/store/apps/details?id="
                        + getPackageName());
                startActivity(Intent.createChooser(share, getResources().getString(R.string.share_song)));
            }
        } else {
            Toast.makeText(BaseActivity.this, getResources().getString(R.string.err_no_songs_selected), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Passing true slides the ad bar up and the min header down; passing false does the reverse.
     * The animation listeners leave the min header GONE while the ad shows, which is what
     * onUserInteraction checks.
     */
    private void slideBars(Boolean isIn) {
        if (isIn) {
            adContainer.startAnimation(slideUpBarAnim);
            minHeader.startAnimation(slideDownMinAnim);
        } else {
            adContainer.startAnimation(slideDownBarAnim);
            minHeader.startAnimation(slideUpMinAnim);
        }
    }

    /**
     * Creates the recorder from the title and artist last stored by changeText or changeTextPager.
     * It then starts the cover download, switches the UI to recording, starts the timer and
     * launches RecordTask. The cover is saved whenever Glide delivers it, which can be after
     * recording has already begun.
     */
    private void startRecording() {
        recordUtil = new RecordStreamUtil(this, null, recordArtist, recordTitle);

        if (recordImageUrl != null) {
            Glide.with(this).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).load(recordImageUrl).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    recordUtil.saveImage(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }

        findViewById(R.id.iv_music_record).setBackground(getResources().getDrawable(R.drawable.record));
        recordTimeText.setVisibility(View.VISIBLE);
        recordTimeText.setText("00:00");
        recordSeconds = 0;
        findViewById(R.id.iv_music_record).startAnimation(AnimationUtils.loadAnimation(Static.getContext(), R.anim.record_anim));
        isRecording = true;

        // The null check keeps a second start from adding another tick loop, which would make the
        // clock count twice per second.
        if (timerHandler == null) {
            timerHandler = new Handler();
            timerHandler.postDelayed(timerRunnable, 1000);
        }
        //Start Record
        new RecordTask().execute();
    }

    /**
     * Ends the tick loop, hides the clock and tells the recorder to stop. The recorder must
     * already exist, which requires startRecording to have run.
     */
    private void stopRecording() {
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler = null; // Reset handler
        }
        recordTimeText.setVisibility(View.GONE);
        // The flag is read before it is cleared, so the finished toast shows only when a recording
        // was actually running.
        boolean wasRecording = isRecording;
        isRecording = false;
        recordUtil.setStop(true);
        if (wasRecording) {
            Toast.makeText(this, getString(R.string.record_finished_successfully), Toast.LENGTH_LONG).show();
        }
        findViewById(R.id.iv_music_record).setBackground(getResources().getDrawable(R.drawable.record));
        findViewById(R.id.iv_music_record).clearAnimation();

    }

    /**
     * Runs the blocking record call off the UI thread. It returns "error" when the service reports
     * nothing playing or when record throws, and "Executed" once record returns normally.
     */
    private class RecordTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onProgressUpdate(Void... param) {
        }

        @Override
        protected String doInBackground(String... urls) {
            if(!PlayerService.getIsPlayling()) return "error";
            String fileName = (PlayerService.getPlayingSong().isEmpty()) ? PlayerService.getPlayingSong() : Constant.arrayList_play.get(Constant.playPos).getArtist();

            // Trims the chosen name and adds ".mp3", so " Radio X " becomes "Radio X.mp3"; a null
            // or blank name falls back to ten random characters.
            if (fileName != null && !fileName.trim().isEmpty()) {
                recordFileName = fileName.trim() + ".mp3";
            } else {
                String randomName = StringHelper.randomString(10);
                recordFileName = randomName + ".mp3";
            }

            try {
                // Records the URL of the song at playPos, which is not necessarily the page the
                // pager is showing.
                recordUtil.record(Constant.arrayList_play.get(Constant.playPos).getUrl());
                return "Executed";
            } catch (Exception e) {
                return "error";
            }

        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before any stop can be tapped, so a stop is never undone.
            isRecording = true;
            recordUtil.setStop(false);
            Toast.makeText(BaseActivity.this, "Kayıt işlemi başladı", Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(String result) {
            // Only the "error" result gets a message, after the panel stops showing a recording.
            // Success is reported by stopRecording.
            if (result != null) {
                if (result.equals("error")) {
                    // Clearing the flag before stopRecording suppresses its finished toast, so an
                    // error ends with only the hint toast.
                    isRecording = false;
                    stopRecording();
                    Toast.makeText(BaseActivity.this, "Kaydetmek istediğiniz radyo kanalına tıklayınız", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Called by the AdLoader when a native ad arrives; onAdLoaded in bindNativeAdView then swaps
     * it in for the pager.
     */
    private void setNativeAd(NativeAd nativeAd) {
        nativeTemplate.setNativeAd(nativeAd);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets ViewPump's inflation interceptors apply to every view
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    private TemplateView nativeTemplate;
    String androidId;
    private boolean isNativeAdLoading = false;

    /**
     * The loading flag is cleared only on failure, so after one successful load later expansions
     * do not request another ad. On load the native template replaces the song pager; on failure
     * the pager is shown again.
     */
    public void bindNativeAdView() {
        if (!Static.isPremium() && !isNativeAdLoading) {
            isNativeAdLoading = true;
            AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.native_ad))
                    .forNativeAd(this::setNativeAd)
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            nativeTemplate.setVisibility(View.GONE);
                            songPager.setVisibility(View.VISIBLE);
                            isNativeAdLoading = false;
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            nativeTemplate.setVisibility(View.VISIBLE);
                            songPager.setVisibility(View.GONE);
                        }
                    })
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Builds one page per queue entry straight from Constant.arrayList_play, so callers must call
     * notifyDataSetChanged after changing the list. addedFrom stores Constant.addedFrom as of the
     * last page built, which lets changeText detect a queue from another source and attach the
     * adapter again.
     */
    private class SongPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private String addedFrom = "";

        SongPagerAdapter() {
            inflater = getLayoutInflater();
        }

        String getAddedFrom() {
            return addedFrom;
        }

        @Override
        public int getCount() {
            return Constant.arrayList_play.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its own root view, as instantiateItem returns.
            return view.equals(object);
        }

        /**
         * A page out of the offscreen limit leaves the container, so findViewWithTag("myview" + n)
         * finds only the pages built now.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflates a page and loads its cover. It hides the play overlay on the playing page,
            // wires the overlay to play this position and tags the page "myview" plus its position
            // so that onPageSelected and changeImageAnimation can find it.
            View itemView = inflater.inflate(R.layout.layout_viewpager, container, false);
            RoundedImageView image = itemView.findViewById(R.id.image);
            ImageView playImage = itemView.findViewById(R.id.iv_vp_play);
            final ProgressBar loadingBar = itemView.findViewById(R.id.loading);
            try {

                addedFrom = Constant.addedFrom;

                if (Constant.playPos == position) {
                    playImage.setVisibility(View.GONE);
                }

                Uri uri;
                if (Constant.isOnline) {

                    // An empty path would make Picasso throw, so a missing big image is replaced
                    // with "null" in the shared song item, and Picasso falls back to the
                    // placeholder.
                    if (Constant.arrayList_play.get(position).getImageBig() == null || Constant.arrayList_play.get(position).getImageBig().equals("")) {
                        Constant.arrayList_play.get(position).setImageBig("null");
                    }
                    // Covers are resized to 300 by 300, and the page spinner is hidden whether the
                    // load succeeds or fails.
                    Picasso.get().load(Constant.arrayList_play.get(position).getImageBig()).resize(300, 300)
                            .placeholder(R.drawable.cd).into(image, new Callback() {
                                @Override
                                public void onSuccess() {
                                    loadingBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    loadingBar.setVisibility(View.GONE);
                                }
                            });

                } else {
                    // Downloaded songs keep a file path in imageSmall; device songs keep a numeric
                    // album id in imageBig, and a non-numeric value throws into the outer catch,
                    // which skips the tag and addView below.
                    if (Constant.isDownloaded) {
                        uri = Uri.fromFile(new File(Constant.arrayList_play.get(position).getImageSmall()));
                    } else {
                        uri = appMethods.getAlbumArtUri(Integer.parseInt(Constant.arrayList_play.get(position).getImageBig()));
                    }
                    if (uri == null && !uri.equals("")) {
                        Picasso.get().load("null").placeholder(R.drawable.placeholder_song).into(image);
                    } else {
                        Picasso.get().load(uri).placeholder(R.drawable.placeholder_song).into(image);
                    }
                    loadingBar.setVisibility(View.GONE);
                }

                // Plays whatever page is visible: playPos takes the pager's current index before
                // ACTION_PLAY goes to the service. Online songs with no network get a toast
                // instead, and the overlay stays visible.
                playImage.setOnClickListener(view -> {

                    try {
                        Constant.playPos = songPager.getCurrentItem();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    isImageRotating = false;
                    if (Constant.isOnline && !appMethods.isNetworkAvailable()) {
                        Toast.makeText(BaseActivity.this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent pm = new Intent(BaseActivity.this, PlayerService.class);
                        pm.setAction("action.ACTION_PLAY");
                        startService(pm);
                        playImage.setVisibility(View.GONE);
                    }

                });

                // The first page becomes the default rotating image until changeImageAnimation
                // selects the playing page.
                if (position == 0) {
                    isImageRotating = false;
                    currentRotatingImage = image;
                }
                itemView.setTag("myview" + position);
                container.addView(itemView, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return itemView;
        }
    }

    /**
     * Set only by the music banner's listener, and checked before any ad-bar slide.
     */
    Boolean isAdLoaded = false;

    /**
     * showBannerAd may return null, and then isAdLoaded stays false, so the ad bar never slides
     * in. The slide animations are built in either case.
     */
    public void setUpBannerAdonMusic() {

        adContainer.setOnClickListener(this);
        bannerAdView = appMethods.showBannerAd(adContainer);
        if (bannerAdView != null) {

            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    isAdLoaded = false;
                    super.onAdFailedToLoad(adError);
                }

                @Override
                public void onAdLoaded() {

                    isAdLoaded = true;
                    super.onAdLoaded();
                }
            });
        }
        initAnimations();
    }

    /**
     * On any touch while the ad bar is showing (min header GONE), slides it out 200 ms later.
     * Every touch restarts the countdown, so the bar comes back only after
     * Constant.bannerAdShowTime without interaction.
     */
    @Override
    public void onUserInteraction() {
        if (bannerAdView != null && isAdLoaded) {
            if(minHeader.getVisibility()==View.GONE){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        slideBars(false);
                    }
                }, 200);
                super.onUserInteraction();
            }
        }
        startAdTimeCount();
    }

    /**
     * Slides the ad bar in only when the panel is collapsed; if the panel is expanded when the
     * timer fires, nothing happens until the next countdown.
     */
    Runnable adTimerRunnable = new Runnable() {
        @Override
        public void run() {
            if (bannerAdView != null && (isAdLoaded)) {
                if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    slideBars(true);
                }
            }
        }
    };

    public void startAdTimeCount() {
        // Removing the pending callback first keeps one timer, so quick repeated touches only push
        // the deadline back.
        adHandler.removeCallbacks(adTimerRunnable);
        adHandler.postDelayed(adTimerRunnable, Constant.bannerAdShowTime);
    }

    @SuppressLint("InflateParams")
    private void showVolumePopup() {

        final RelativePopupWindow popupWindow = new RelativePopupWindow(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popUpView = inflater.inflate(R.layout.layout_dailog_volume, null);
        ImageView iv1 = popUpView.findViewById(R.id.iv1);
        ImageView iv2 = popUpView.findViewById(R.id.iv2);
        iv1.setColorFilter(Color.BLACK);
        iv2.setColorFilter(Color.BLACK);
        VerticalSeekBar volumeSeekBar = popUpView.findViewById(R.id.seekbar_volume);
        volumeSeekBar.getThumb().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        volumeSeekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        final AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        volumeSeekBar.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        });

        // A focusable popup with a transparent background draws only the inflated content and
        // takes focus away from the activity while open.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setContentView(popUpView);

        popupWindow.showOnAnchor(volumeButton, 1, 0);
    }

    /**
     * Fills the sheet with the title and HTML description of the song at playPos, not the pager's
     * visible page. The description goes inside a minimal page with black, left-aligned text and
     * is shown in a WebView.
     */
    public void showBottomSheetDialog() {
        View view = getLayoutInflater().inflate(R.layout.layout_desc, null);

        bottomSheetDialog = new BottomSheetDialog(BaseActivity.this);
        bottomSheetDialog.setContentView(view);

        bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);

        bottomSheetDialog.show();

        Button btn = bottomSheetDialog.findViewById(R.id.button_detail_close);
        TextView title = bottomSheetDialog.findViewById(R.id.tv_desc_title);
        title.setText(Constant.arrayList_play.get(Constant.playPos).getTitle());
        btn.setOnClickListener(view1 -> bottomSheetDialog.dismiss());

        WebView webView = bottomSheetDialog.findViewById(R.id.webView_bottom);

        webView.loadDataWithBaseURL("blarg://ignored", "<html><head><style> " + "body{color: #000 !important;text-align:" + "left" + "}</style></head>" + "<body>" + Constant.arrayList_play.get(Constant.playPos).getDescription() + "</body></html>", "text/html;charset=UTF-8", "utf-8", "");
    }

    /**
     * Sets the mini bar from the player's position and the playing song's duration. While the
     * player is set to play and Constant.isAppOpen is true it reschedules itself one second later,
     * first removing any pending run so callers never start a second loop. Any exception ends the
     * loop silently.
     */
    public void seekUpdation() {
        try {
            minSeekBar.setProgress(appMethods.getProgressPercentage(PlayerService.exoPlayer.getCurrentPosition(), appMethods.calculateTime(Constant.arrayList_play.get(Constant.playPos).getDuration())));
            if (PlayerService.exoPlayer.getPlayWhenReady()) {
                if (Constant.isAppOpen) {
                    removeHandler.removeCallbacks(seekRunnable);
                    removeHandler.postDelayed(seekRunnable, 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    /**
     * Main repaint for a new song, fed by sticky song events and by lastChangeText. Whenever the
     * service reports a non-empty live title or artist, those replace the song's own fields in the
     * detail texts and the recording metadata. With a service title "Song A" and artist "B", both
     * artist lines read "Song A - B". The rating must be an integer string, or parseInt throws to
     * the caller.
     */
    public void changeText(ItemSong song, String addedFrom) {
        currentSong = song;
        //Kayıt almak için yaptık
        this.recordTitle = PlayerService.getPlayingSong().isEmpty() ? song.getTitle() : PlayerService.getPlayingSong();
        this.recordArtist = PlayerService.getArtist().isEmpty() ? song.getArtist() : PlayerService.getArtist();
        this.recordImageUrl = song.getImageSmall();

        minTitle.setText(song.getTitle());
        String title = PlayerService.getPlayingSong().isEmpty() ? song.getTitle() : PlayerService.getPlayingSong();
        String artist = PlayerService.getArtist().isEmpty() ? song.getArtist() : PlayerService.getArtist();
        minArtist.setText(String.format("%s - %s", title, artist));
        maxTitle.setText(song.getTitle());
        maxArtist.setText(String.format("%s - %s", title, artist));

        ratingBar.setRating(Integer.parseInt(song.getAverageRating()));

        this.titleText.setText(PlayerService.getPlayingSong().isEmpty() ? song.getTitle() : PlayerService.getPlayingSong());
        this.artistText.setText(PlayerService.getArtist().isEmpty() ? song.getArtist() : PlayerService.getArtist());
        // Integer addition happens before string concatenation, so playPos 2 with 10 songs shows
        // "3/10".
        songCountText.setText(Constant.playPos + 1 + "/" + Constant.arrayList_play.size());

        changeFav(FavHelper.checkFav(song.getId()));

        // Online songs show the rating, favourite and rate controls; offline songs hide them. The
        // visibility checks skip redundant updates.
        if (Constant.isOnline) {

            if (song.getImageSmall() == null || song.getImageSmall().equals("")) {
                song.setImageSmall("null");
            }
            Picasso.get().load(song.getImageSmall()).placeholder(R.drawable.placeholder_song).into(minSongImage);
            Picasso.get().load(song.getImageSmall()).placeholder(R.drawable.placeholder_song).into(maxSongImage);

            if (ratingBar.getVisibility() == View.GONE) {
                ratingBar.setVisibility(View.VISIBLE);
                favButton.setVisibility(View.VISIBLE);
                rateButton.setVisibility(View.VISIBLE);
                rateView.setVisibility(View.VISIBLE);
            }

        } else {

            Uri uri;

            if (Constant.isDownloaded) {
                uri = Uri.fromFile(new File(song.getImageSmall()));
            } else {
                uri = appMethods.getAlbumArtUri(Integer.parseInt(song.getImageSmall()));
            }
            if (uri == null && !uri.equals("")) {
                Picasso.get().load("null").placeholder(R.drawable.placeholder_song).into(minSongImage);
                Picasso.get().load("null").placeholder(R.drawable.placeholder_song).into(maxSongImage);
            } else {
                Picasso.get().load(uri).placeholder(R.drawable.placeholder_song).into(minSongImage);
                Picasso.get().load(uri).placeholder(R.drawable.placeholder_song).into(maxSongImage);
            }

            if (ratingBar.getVisibility() == View.VISIBLE) {
                ratingBar.setVisibility(View.GONE);
                favButton.setVisibility(View.GONE);
                rateButton.setVisibility(View.GONE);
                rateView.setVisibility(View.GONE);
            }
        }

        try {
            // setAdapter rebuilds every page, clearing stale tags. It runs when no adapter is
            // attached, when Constant.isNewAdded is set, or when the queue source differs from the
            // adapter's stored addedFrom, and the isNewAdded flag is cleared afterwards.
            if (songPager.getAdapter() == null || Constant.isNewAdded || !Constant.addedFrom.equals(pagerAdapter.getAddedFrom())) {
                songPager.setAdapter(pagerAdapter);
                Constant.isNewAdded = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            songPager.setCurrentItem(Constant.playPos);
        } catch (Exception e) {

        }
        try {
            pagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getDuration() is also read as a web link here: when it is a valid URL, the internet icon
        // appears and opens it in a browser; otherwise the icon is hidden.
        if (song.getDuration() != null && !song.getDuration().isEmpty() && URLUtil.isValidUrl(song.getDuration())) {
            internetIcon.setVisibility(View.VISIBLE);
            internetIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(song.getDuration())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            internetIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The song last passed to changeText; lastChangeText repaints it once. hasSetInitialSong makes
     * that repaint happen only once.
     */
    private ItemSong currentSong = null;
    private boolean hasSetInitialSong = false;

    /**
     * Repaints once, with the last song shown or else the first queue entry; while the queue is
     * empty and no song was shown it does nothing and can try again later.
     */
    public void lastChangeText() {

        if (!hasSetInitialSong) {
            if (currentSong != null) {
                changeText(currentSong, "home");
                hasSetInitialSong = true;
            } else if (Constant.arrayList_play.size() > 0) {
                changeText(Constant.arrayList_play.get(0), "home");
                hasSetInitialSong = true;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs even when no recording was started: it then shows no message, and the catch
        // absorbs the failure when recordUtil was never created.
        try {
            stopRecording();
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Lighter repaint for a page the user has swiped to: the rating, the detail texts and the
     * recording metadata follow that page. The count uses the pager's index, so viewing page 3 of
     * 10 shows "3/10" even while song 1 plays.
     */
    public void changeTextPager(ItemSong song) {
        if (songPager != null) {

            ratingBar.setRating(Integer.parseInt(song.getAverageRating()));
            recordTitle = PlayerService.getPlayingSong().isEmpty() ? song.getTitle() : PlayerService.getPlayingSong();
            recordArtist = PlayerService.getArtist().isEmpty() ? song.getArtist() : PlayerService.getArtist();
            recordImageUrl = song.getImageSmall();

            artistText.setText(PlayerService.getArtist().isEmpty() ? song.getArtist() : PlayerService.getArtist());
            titleText.setText(PlayerService.getPlayingSong().isEmpty() ? song.getTitle() : PlayerService.getPlayingSong());

            try {
                songCountText.setText((songPager.getCurrentItem() + 1) + "/" + Constant.arrayList_play.size());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void notifyPagerAdapterDataSetChanged() {
        // Does nothing until changeText has attached the adapter.
        if (songPager.getAdapter() != null) {
            songPager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_music_volume:
                showVolumePopup();
                break;
            case R.id.iv_max_option:
                showOptionsMenu();
                break;
            case R.id.iv_music_play:
            case R.id.iv_min_play:
                playPause();
                break;
            case R.id.iv_music_record:
                toggleRecording();
                break;

            case R.id.iv_music_add2sleep:
                SleepDialog sleep = new SleepDialog();
                sleep.showDialogSleepMode(Static.getContext());
                break;
            // This button toggles the keep-screen-on flag rather than downloading. With
            // isSleepMode false, the first press adds the flag and shows the lock icon; the next
            // press clears the flag and shows the unlock icon.
            case R.id.iv_music_download:
                if (isSleepMode) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Toast.makeText(Static.getContext(), "Uyku moduna geçiş açıldı.", Toast.LENGTH_SHORT).show();
                    downloadButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_unlock));
                } else {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Toast.makeText(Static.getContext(), "Uyku moduna geçiş engellendi.", Toast.LENGTH_SHORT).show();
                    downloadButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_lock));
                }
                isSleepMode = !isSleepMode;
                break;
            case R.id.iv_music_rate:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                break;
            // Only online songs can be favourited. The heart is animated, its selected state is
            // copied to the large like icon, and fav() then updates the stored favourites.
            case R.id.iv_max_fav:

                if (Constant.arrayList_play.size() > 0) {
                    if (Constant.isOnline) {
                        appMethods.animateHeartButton(view);
                        view.setSelected(!view.isSelected());
                        findViewById(R.id.ivLike).setSelected(view.isSelected());
                        fav();
                    }
                } else {
                    Toast.makeText(BaseActivity.this, getResources().getString(R.string.err_no_songs_selected), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_min_next:
            case R.id.iv_music_next:
                next();
                break;
            case R.id.iv_min_previous:
            case R.id.iv_music_previous:
                previous();
                break;
            case R.id.iv_music_shuffle:
                setShuffle();
                break;
            case R.id.iv_music_repeat:
                setRepeat();
                break;
            case R.id.iv_music_share:
                shareSong();
                break;

        }
    }

    /**
     * Flips the global shuffle flag and tints the button to show the new state.
     */
    public void setShuffle() {
        if (Constant.isSuffle) {
            Constant.isSuffle = false;
            shuffleButton.setColorFilter(ContextCompat.getColor(this, R.color.grey));
        } else {
            Constant.isSuffle = true;
            shuffleButton.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    /**
     * Flips the global repeat flag and swaps the button between its normal and highlighted icons.
     */
    public void setRepeat() {
        if (Constant.isRepeat) {
            Constant.isRepeat = false;
            repeatButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_repeat));
        } else {
            Constant.isRepeat = true;
            repeatButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_repeat_hover));
        }
    }

    /**
     * Needs a non-empty queue, and network for online songs. Resetting isImageRotating makes the
     * next play event start the rotation on the new song's page.
     */
    public void previous() {
        if (Constant.arrayList_play.size() > 0) {

            if (Constant.isOnline && !appMethods.isNetworkAvailable()) {
                Toast.makeText(BaseActivity.this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            } else {

                isImageRotating = false;
                Intent pm = new Intent(BaseActivity.this, PlayerService.class);
                pm.setAction("action.ACTION_PREVIOUS");
                startService(pm);
            }

        } else {
            Toast.makeText(BaseActivity.this, getResources().getString(R.string.err_no_songs_selected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request codes that route permission results back into the recording chain; checkPer uses
     * code 1 instead.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 200;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 201;
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 202;

    /**
     * Asks for write storage, then read storage, then audio recording, and starts recording after
     * the last one. Each success advances one step. When a system dialog is needed,
     * onRequestPermissionsResult picks the chain up again at the next step.
     */
    public void requestPermissionWriteExternalStorage(int step) {
        switch (step) {
            case 0:
                new PermissionHelper(this).requestPermissionForWriteExternalStorage(MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, new PermissionHelperResponse() {
                    @Override
                    public void success() {
                        requestPermissionWriteExternalStorage(1);
                    }
                });
                break;
            case 1:
                new PermissionHelper(this).requestPermissionForReadExternalStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE, new PermissionHelperResponse() {
                    @Override
                    public void success() {
                        requestPermissionWriteExternalStorage(2);
                    }
                });
                break;
            case 2:
                new PermissionHelper(this).requestPermissionForRecordAudio(MY_PERMISSIONS_REQUEST_RECORD_AUDIO, new PermissionHelperResponse() {
                    @Override
                    public void success() {
                        startRecording();
                    }
                });
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume so color changes made in settings show up when the user comes
            // back to this screen.
            updateBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the stored favourite for the song at playPos and updates the icon to match. A null
     * list, a null entry or a null id makes it do nothing.
     */
    public void fav() {

        if (Constant.arrayList_play != null && Constant.arrayList_play.get(Constant.playPos) != null && Constant.arrayList_play.get(Constant.playPos).getId() != null) {
            if (FavHelper.checkFav(Constant.arrayList_play.get(Constant.playPos).getId())) {
                FavHelper.removeFromFav(Constant.arrayList_play.get(Constant.playPos).getId());
                Toast.makeText(BaseActivity.this, getResources().getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
                changeFav(false);
            } else {
                FavHelper.addToFav(Constant.arrayList_play.get(Constant.playPos));
                Toast.makeText(BaseActivity.this, getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
                changeFav(true);
            }
        }
    }

    public void changeFav(Boolean fav) {

        if (fav) {
            favButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fav_hover));
        } else {
            favButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fav));
        }
    }

    /**
     * Cancels any previous rotation and builds a new one, because the old instance may be paused.
     * The new one turns a full 360 degrees around the view's center every Constant.rotateSpeed
     * milliseconds, repeats forever and uses a linear interpolator so the speed stays even.
     */
    public void newRotateAnim() {

        if (rotateAnim != null) {
            rotateAnim.cancel();
        }
        rotateAnim = new PausableRotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(Constant.rotateSpeed);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setInterpolator(new LinearInterpolator());
    }

    /**
     * Passing true means audio is playing, so both buttons show pause icons. The following
     * seekUpdation starts the progress loop, or lets it lapse once playback has stopped.
     */
    public void changePlayPauseIcon(Boolean show) {
        if (!show) {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.play));
            minPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp));
        } else {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.pause));
            minPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_black_24dp));
        }
        seekUpdation();
    }

    /**
     * Pauses the rotation when playback stops. When playback starts after a track change it
     * detaches the old animation, builds a new one and attaches it to the page tagged with
     * playPos. If that page is not built it returns with the flag already true, so later calls
     * take the resume branch until a track change resets the flag.
     */
    public void changeImageAnimation(Boolean isPlaying) {

        try {
            if (!isPlaying) {
                rotateAnim.pause();
            } else {
                if (!isImageRotating) {
                    isImageRotating = true;

                    if (currentRotatingImage != null) {
                        currentRotatingImage.setAnimation(null);
                    }

                    View newview = songPager.findViewWithTag("myview" + Constant.playPos);
                    newRotateAnim();

                    if (newview == null) {
                        return;
                    }

                    currentRotatingImage = newview.findViewById(R.id.image);
                    currentRotatingImage.startAnimation(rotateAnim);

                } else {
                    rotateAnim.resume();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the mini cover for a spinner while loading, and back again afterwards.
     */
    public void changeLoadingAnimation(Boolean isLoading) {
        try {
            if (isLoading) {
                minLoadingBar.setVisibility(View.VISIBLE);
                minSongImage.setVisibility(View.GONE);
            } else {
                minLoadingBar.setVisibility(View.GONE);
                minSongImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when write storage is granted. Otherwise, on API 23 and above, it requests
     * write storage and phone state with request code 1, and it returns false on every version, so
     * the caller must wait for the user to try again.
     */
    public Boolean checkPer() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1);
            }
            return false;
        }
        return true;
    }

    /**
     * Builds a dialog in the app's colors; a resource id of 0 leaves out that button, and every
     * button press dismisses the dialog.
     */
    public MaterialDialog.Builder createBasicDialogBuilder(int title, int btn_done, int btn_cancel) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.backgroundColor(getResources().getColor(R.color.dialog_bg_color));
        builder.title(title);
        builder.titleColor(getResources().getColor(R.color.dialog_color_text));
        builder.contentColor(getResources().getColor(R.color.dialog_color_text));
        builder.positiveColor(getResources().getColor(R.color.dialog_color_accent));
        if (btn_done != 0) {
            builder.positiveText(btn_done);
        }
        if (btn_cancel != 0) {
            builder.negativeText(btn_cancel);
        }
        builder.negativeColor(getResources().getColor(R.color.dialog_color_secondary_text));
        builder.autoDismiss(true);
        return builder;
    }

    /**
     * Same checks as previous(), then asks the service for the next song and resets
     * isImageRotating for the new page.
     */
    public void next() {
        if (Constant.arrayList_play.size() > 0) {
            if (Constant.isOnline && !appMethods.isNetworkAvailable()) {
                Toast.makeText(BaseActivity.this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            } else {
                isImageRotating = false;
                Intent pm = new Intent(BaseActivity.this, PlayerService.class);
                pm.setAction("action.ACTION_NEXT");
                startService(pm);
            }
        } else {
            Toast.makeText(BaseActivity.this, getResources().getString(R.string.err_no_songs_selected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When Constant.isPlayed is true it only sends a toggle, which works without network.
     * Otherwise it sends a full play, which needs network when the queue is online.
     */
    public void playPause() {
        if (Constant.arrayList_play.size() > 0) {

            Intent pm = new Intent(BaseActivity.this, PlayerService.class);
            if (Constant.isPlayed) {
                pm.setAction("action.ACTION_TOGGLE");
                startService(pm);
            } else {
                if (Constant.isOnline && !appMethods.isNetworkAvailable()) {
                    Toast.makeText(BaseActivity.this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                } else {
                    pm.setAction("action.ACTION_PLAY");
                    startService(pm);
                }
            }
        } else {
            Toast.makeText(BaseActivity.this, getResources().getString(R.string.err_no_songs_selected), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow acts as back; the search item is consumed with no action.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_search_home:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the headset button here, so the activity's default key handling
        // never sees it.
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Reads the saved gradient colors; if either parses to 0, every view keeps its current look.
     * Otherwise it caches the gradient in lastBackground, paints it on the action-bar and player
     * images and the min header, and asks the main fragment to refresh its tabs. The toolbar and
     * app bar become transparent so the gradient images behind them show through.
     */
    public void updateBackground() {

        int preStartColor = XRadioSettingManager.parseColor(XRadioSettingManager.getStartColor(BaseActivity.this));
        int preEndColor = XRadioSettingManager.parseColor(XRadioSettingManager.getEndColor(BaseActivity.this));

        if (preStartColor != 0 && preEndColor != 0) {
            lastBackground = XRadioSettingManager.getGradientDrawable(preStartColor, 0, preEndColor);
            final ImageView actionBar = findViewById(R.id.actionbar_back);
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(lastBackground);
            }
            final ImageView actionBar2 = findViewById(R.id.actionbar_back_2);
            if (actionBar2 != null) {
                actionBar2.setBackgroundDrawable(lastBackground);
            }

            if (mainFragment != null) {
                try {
                    mainFragment.setTabLayout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            toolbar.setBackgroundColor(Color.TRANSPARENT);

            final AppBarLayout appbar = findViewById(R.id.abl);

            appbar.setBackgroundColor(Color.TRANSPARENT);

            final RelativeLayout playerLayout = findViewById(R.id.rl_min_header);
            final ImageView playerLayout2 = findViewById(R.id.player_back_2);
            if (playerLayout != null) {
                playerLayout.setBackground(lastBackground);
            }
            if (playerLayout2 != null) {
                playerLayout2.setImageDrawable(lastBackground);
            }


        }
    }

    /**
     * Delivered on the main thread, and because it is sticky it also arrives when onStart
     * registers. That lets the panel repaint the last posted song after the activity comes back.
     * The rotation then starts or pauses according to the service's playing state.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSongChange(ItemSong song) {
        changeText(song, "home");
        Constant.context = this;
        PlayerService.getInstance();
        changeImageAnimation(PlayerService.getIsPlayling());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBufferChange(MessageEvent messageEvent) {
        // A "buffer" message toggles the loading state; any other message sets the play or pause
        // icon from its flag.
        if (messageEvent.message.equals("buffer")) {
            isBuffering(messageEvent.flag);
        } else {
            changePlayPauseIcon(messageEvent.flag);
        }
    }

    /**
     * Refreshes the pages and the count, then removes this sticky event so a later registration
     * does not replay it, while song events remain sticky.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onViewPagerChanged(ItemMyPlayList playList) {
        try {
            pagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        songCountText.setText(Constant.playPos + 1 + "/" + Constant.arrayList_play.size());
        GlobalBus.getBus().removeStickyEvent(playList);
    }

    /**
     * While buffering, a spinner replaces the play button and the next, previous, mini play and
     * download buttons are disabled. When buffering ends the pause icon is shown and the buttons
     * are enabled again.
     */
    public void isBuffering(Boolean isBuffering) {

        if (isBuffering) {
            loadingLayout.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.INVISIBLE);
        } else {
            loadingLayout.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            changePlayPauseIcon(!isBuffering);
        }
        nextButton.setEnabled(!isBuffering);
        previousButton.setEnabled(!isBuffering);
        minNextButton.setEnabled(!isBuffering);
        minPreviousButton.setEnabled(!isBuffering);
        downloadButton.setEnabled(!isBuffering);
        minPlayButton.setEnabled(!isBuffering);
    }

    @Override
    protected void onPause() {
        // Stops the seek loop while the screen is paused; it starts again the next time
        // seekUpdation runs, such as on a play or pause event.
        removeHandler.removeCallbacks(seekRunnable);
        super.onPause();
    }

    @Override
    public void onStop() {
        // Events reach this activity only between onStart and onStop; sticky events posted
        // meanwhile are delivered again at the next registration.
        GlobalBus.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        GlobalBus.getBus().register(this);
    }

    /**
     * Request code 1 comes from checkPer. Only that code and the record-audio code go on to
     * PermissionHelper; the storage codes go on with the recording chain, all others return early.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // A granted result needs no action here, because the user repeats the share that
                // asked for it.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(BaseActivity.this, getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();
                }
                break;
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                // A granted storage permission goes on to the next step of the chain.
                new PermissionHelper(this).onRequestPermissionsResult(requestCode, permissions, grantResults, requestCode,
                        () -> requestPermissionWriteExternalStorage(requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE ? 1 : 2));
                return;
            case MY_PERMISSIONS_REQUEST_RECORD_AUDIO:
                break;
            default:
                return;
        }

        new PermissionHelper(this).onRequestPermissionsResult(requestCode, permissions, grantResults, MY_PERMISSIONS_REQUEST_RECORD_AUDIO, new PermissionHelperResponse() {
            @Override
            public void success() {
                startRecording();
            }
        });
    }

    /**
     * When the launching intent carries requestCode 1234, returns the playing song as JSON in the
     * result and finishes. Either way, if the song at playPos exists it is posted again as a
     * sticky event, which repaints the panel through onSongChange.
     */
    public void setAlarmRadio() {
        if (getIntent().getIntExtra("requestCode", 0) == 1234) {

            Intent returnIntent = new Intent();
            returnIntent.putExtra("radio", new Gson().toJson(Constant.arrayList_play.get(Constant.playPos)));
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
        if (Constant.arrayList_play.get(Constant.playPos) != null) {
            GlobalBus.getBus().postSticky(Constant.arrayList_play.get(Constant.playPos));
        }
    }
}
