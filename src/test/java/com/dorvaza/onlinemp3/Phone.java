package com.dorvaza.onlinemp3;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.dorvaza.request.SoftCaches;
import com.dorvaza.utils.Constant;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import standin.AppServer;
import standin.MediaStoreProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * The phone's side under Robolectric, for the tests and the start: what the system and the outside
 * world give the app (an MP3 decoder, the content providers, granted permissions, mounted storage,
 * the server stand-in), and the system's delivery of started services.
 */
public final class Phone {

    /**
     * The one started PlayerService: it is created at the first start request and destroyed when
     * stopped.
     */
    private static ServiceController<PlayerService> player;
    /**
     * It keeps counting across starts and tests, as the system's start ids do.
     */
    private static int startId;

    private Phone() {
    }

    /** Call first in every test: forgets the app's static state of an earlier test in this sandbox. */
    public static Application setUp() {
        // A service left from an earlier test is destroyed before the statics it uses are cleared.
        if (player != null) {
            player.destroy();
            player = null;
        }
        resetStatics();
        Application app = RuntimeEnvironment.getApplication();
        registerMp3Decoder();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Constant.SERVER_URL = AppServer.start(new File("stubs/server"));
        return app;
    }

    /** The playing service, or null while none runs. */
    public static PlayerService player() {
        return player == null ? null : player.get();
    }

    /**
     * Lets ms of time pass on the main looper, in 10 ms steps with real sleeps between them so the
     * player's and the network's threads keep up, delivering started services as the system does.
     */
    public static void run(long ms) {
        // ms is rounded up to whole 10 ms steps, so 25 ms runs 3 steps, or 30 ms; 0 runs no step
        // but still delivers services.
        for (long t = 0; t < ms; t += 10) {
            deliverServices();
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        deliverServices();
    }

    private static void deliverServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        // Every queued start reaches the same instance, as a running service is reused, and each
        // one gets a new start id.
        while ((intent = app.getNextStartedService()) != null) {
            if (player == null) {
                player = Robolectric.buildService(PlayerService.class, intent).create();
            }
            player.withIntent(intent).startCommand(0, ++startId);
        }
        // A stop request or stopSelf destroys the service; the loop also drains any further queued
        // stop requests.
        while (app.getNextStoppedService() != null || (player != null && shadowOf(player.get()).isStoppedBySelf())) {
            if (player != null) {
                player.destroy();
                player = null;
            }
        }
    }

    /** Robolectric has no MP3 decoder: this one takes each MP3 frame and gives 1152 silent stereo samples. */
    private static void registerMp3Decoder() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_MPEG);
        MediaCodecInfo info = MediaCodecInfoBuilder.newBuilder().setName("phone.mp3.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(false).build())
                .build();
        // Reset first, so that repeated setUp calls do not register the decoder twice.
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(info);
        // Each input buffer is consumed whole and answered with 4608 zero bytes, that is 1152
        // samples × 2 channels × 2 bytes, capped by the output space.
        ShadowMediaCodec.addDecoder("phone.mp3.decoder", new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> {
            in.position(in.limit());
            out.put(new byte[Math.min(4608, out.remaining())]);
        }));
        // The player caches the decoders it found, so the cache is cleared to let it see this one.
        MediaCodecUtil.clearDecoderInfoCache();
    }

    private static void resetStatics() {
        Constant.arrayList_play.clear();
        Constant.arrayListOfflineAlbums.clear();
        Constant.arrayListOfflineArtist.clear();
        Constant.playPos = 0;
        Constant.addedFrom = "";
        Constant.pushSID = "0";
        Constant.search_item = "";
        Constant.isOnline = true;
        Constant.isDownloaded = false;
        Constant.isPlayed = false;
        Constant.isSuffle = false;
        Constant.isRepeat = false;
        Constant.isNewAdded = false;
        Constant.isAppOpen = false;
        // These singletons may hold an earlier test's application or context; clearing them makes
        // them be built again for this one.
        SoftCaches.removeAll();
        Glide.tearDown();
        clear(com.dorvaza.request.CacherHelper.class, "context");
        clear(com.dorvaza.utils.GlobalBus.class, "bus");
        clear(org.greenrobot.eventbus.EventBus.class, "defaultInstance");
        clear(com.squareup.picasso.Picasso.class, "singleton");
        clear(BaseActivity.class, "lastBackground");
        clear(BaseActivity.class, "mainFragment");
    }

    /**
     * A field that is missing makes setup fail at once instead of keeping old state.
     */
    private static void clear(Class<?> type, String staticField) {
        try {
            Field field = type.getDeclaredField(staticField);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
