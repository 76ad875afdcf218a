/*
 * Robolectric tests for app calls with no screen of their own: binding and case-insensitive name
 * filtering in the two category adapters, a Glide target that paints a bitmap as a background, the
 * stored country, the premium notice, and the pausable cover rotation. Each test takes its
 * Application from Phone.setUp(). Asynchronous work, such as filtering and the premium timer, is
 * advanced with Phone.run or the main looper before results are checked.
 */
package com.dorvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.ContextThemeWrapper;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.adapter.AdapterCat;
import com.dorvaza.adapter.AdapterCity2;
import com.dorvaza.item.ItemCat;
import com.dorvaza.onlinemp3.Phone;
import com.dorvaza.onlinemp3.R;
import com.dorvaza.utils.Constant;
import com.dorvaza.utils.PausableRotateAnimation;
import com.dorvaza.utils.billing.Static;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The public calls with no screen of their own, and the cover's pausable rotation. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    private Application app;

    @Before
    public void setUp() {
        app = Phone.setUp();
    }

    /**
     * The two adapter types share no type that exposes getItem, so the cast is chosen by
     * instanceof. Any adapter that is not an AdapterCat is treated as an AdapterCity2.
     */
    private static String name(RecyclerView.Adapter<?> adapter, int position) {
        return adapter instanceof AdapterCat ? ((AdapterCat) adapter).getItem(position).getName()
                : ((AdapterCity2) adapter).getItem(position).getName();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void catAdaptersBindAndFilterByNameIgnoringCase() {
        // Four rows: three cities plus a trailing null. The unfiltered count checked at the end is
        // therefore 4, not 3. The dotted capital İ in İzmir checks that binding keeps non-ASCII
        // text unchanged.
        ArrayList<ItemCat> cats = new ArrayList<>(Arrays.asList(new ItemCat("1", "Ankara", Constant.SERVER_URL + "media/red.png"),
                new ItemCat("2", "İzmir", Constant.SERVER_URL + "media/blue.png"),
                new ItemCat("3", "Antalya", Constant.SERVER_URL + "media/green.png"), null)); // null: the loading row
        Context context = new ContextThemeWrapper(app, R.style.AppTheme);
        for (RecyclerView.Adapter adapter : new RecyclerView.Adapter[]{new AdapterCat(context, cats), new AdapterCity2(context, cats)}) {
            // The holder is created with the view type the adapter reports for position 1, the
            // same row that is bound next.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), adapter.getItemViewType(1));
            adapter.onBindViewHolder(holder, 1);
            assertEquals("İzmir", ((TextView) holder.itemView.findViewById(R.id.tv_cat)).getText().toString());

            Filter filter = adapter instanceof AdapterCat ? ((AdapterCat) adapter).getFilter() : ((AdapterCity2) adapter).getFilter();
            // "AN" must match Ankara and Antalya whatever their case and leave İzmir out. An
            // Android Filter publishes its result off the calling thread, so items are read only
            // after Phone.run(100).
            filter.filter("AN");
            Phone.run(100);
            assertEquals(Arrays.asList("Ankara", "Antalya"), Arrays.asList(name(adapter, 0), name(adapter, 1)));
            assertEquals(2, adapter.getItemCount());
            // An empty constraint must bring back the full list, the null loading row included.
            filter.filter("");
            Phone.run(100);
            assertEquals(4, adapter.getItemCount());
        }
    }

    @Test
    public void glideTargetPaintsTheLoadedBitmapAsTheGroupsBackground() {
        FrameLayout group = new FrameLayout(app);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // onResourceReady is called directly with a null transition. The test expects the very
        // same Bitmap instance behind the group's background.
        new GlideViewGroupTarget(app, group).onResourceReady(bitmap, null);
        assertSame(bitmap, ((BitmapDrawable) group.getBackground()).getBitmap());
    }

    @Test
    public void countryComesFromTheDeviceOnceThenFromWhatIsStored() throws Exception {
        // LocaleConfig keeps the country in a private static field that would survive from one
        // test to the next. It is cleared by reflection so the first-read path runs.
        Field cached = LocaleConfig.class.getDeclaredField("country");
        cached.setAccessible(true);
        cached.set(null, null);
        // With nothing cached, the country is expected to be the default locale's country code in
        // lower case. The same value is expected to be written under the locale_country key.
        String device = Locale.getDefault().getCountry().toLowerCase();
        assertEquals(device, LocaleConfig.getCountry(app));
        assertEquals(device, new Shared(app).getString("locale_country"));

        // Clearing the static again after setCountry shows the stored value is what gets read
        // back.
        LocaleConfig.setCountry(app, "de");
        cached.set(null, null);
        assertEquals("de", LocaleConfig.getCountry(app));
    }

    @Test
    public void premiumNoticeIsSilentUnlessATestSetsPremium() {
        // get() returns the activity object without being asked to go through any lifecycle steps.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Static.setContext(activity, app);
        // With the premium flag unset, no toast may appear.
        Static.showPremiumDialog(activity, Static.PREMIUM_TIME.MONTH_3);
        assertNull(ShadowToast.getLatestToast());

        // The flag is stored first and setContext is repeated after it, the order this test uses
        // before the second notice.
        new Shared(app).setPremium(true);
        Static.setContext(activity, app);
        Static.showPremiumDialog(activity, Static.PREMIUM_TIME.MONTH_3);
        assertEquals(app.getString(R.string.already_premium), ShadowToast.getTextOfLatestToast());
        // The code's own timer takes premium away again.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Once the looper has been idled for five seconds, isPremium must be false again.
        assertFalse(Static.isPremium());
    }

    /**
     * Reads the angle back from the transformation matrix. For a rotation, MSCALE_X holds cos θ
     * and MSKEW_Y holds sin θ, and the pivot only shifts the translation entries. atan2 then gives
     * θ in degrees, rounded to a whole number. Example: at 90° the values are 0 and 1, and
     * atan2(1, 0) gives 90.
     */
    private static float angle(PausableRotateAnimation rotation, long time) {
        Transformation t = new Transformation();
        rotation.getTransformation(time, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        return Math.round(Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])));
    }

    @Test
    public void pausedRotationKeepsItsAngleAndResumesFromIt() {
        PausableRotateAnimation rotation = new PausableRotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Sizes of 100 let the RELATIVE_TO_SELF pivot of 0.5 resolve to the centre. The angle
        // itself does not depend on the pivot.
        rotation.initialize(100, 100, 100, 100);
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        // The first frame at time 1000 fixes the start time, because the start time is still
        // START_ON_FIRST_FRAME until a frame is drawn. Later times are measured from 1000.
        angle(rotation, 1000);
        // 250 ms into a linear 1000 ms turn from 0 to 360 gives 0.25 × 360 = 90 degrees.
        assertEquals(90, angle(rotation, 1250), 0);
        rotation.pause();
        // While paused, each frame moves the start forward by the time since the last frame. At
        // 1600 the start moves from 1000 to 1350, and at 3000 it moves to 2750. Elapsed time stays
        // at 250, so the angle stays at 90.
        assertEquals(90, angle(rotation, 1600), 0);
        assertEquals(90, angle(rotation, 3000), 0);
        rotation.resume();
        // After resume the start stays at 2750, so 3250 is 500 ms in: 180 degrees. Math.abs is
        // used because atan2 near 180 can come back as -180 when the sine rounds to a tiny
        // negative value.
        assertEquals(180, Math.abs(angle(rotation, 3250)), 0);
    }
}
