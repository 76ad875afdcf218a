package com.dorvaza.onlinemp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorvaza.fragment.FragmentMain;
import com.dorvaza.item.ItemSong;
import com.dorvaza.utils.Constant;
import com.dorvaza.utils.DBHelper;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start, and a song requested by id. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static ItemSong song(String id, String title) {
        return new ItemSong(id, "Pop", title, "Sanatçı " + id, Constant.SERVER_URL + "media/tone.mp3", "", "",
                "02:30", "", "4", "10", "2");
    }

    @Test
    public void startRestoresTheLastQueueFromRecentHistory() {
        Application app = Phone.setUp();
        DBHelper db = new DBHelper(app);
        db.addToRecent(song("1", "Eski"), true);
        db.addToRecent(song("2", "Yeni"), true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.run(200);

        assertNotNull(activity.findViewById(R.id.drawer_layout));
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof FragmentMain);
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(2, Constant.arrayList_play.size());
        assertEquals("Yeni", ((TextView) activity.findViewById(R.id.tv_min_title)).getText().toString());
        assertEquals("1/2", ((TextView) activity.findViewById(R.id.tv_music_song_count)).getText().toString());
    }

    @Test
    public void aSongRequestedByIdIsFetchedAndPlayed() {
        Phone.setUp();
        Constant.pushSID = "1";

        Robolectric.buildActivity(MainActivity.class).setup();
        Phone.run(1500);

        assertEquals("0", Constant.pushSID);
        assertEquals(1, Constant.arrayList_play.size());
        assertEquals("1", Constant.arrayList_play.get(0).getId());
        assertTrue(PlayerService.getIsPlayling());
    }
}
