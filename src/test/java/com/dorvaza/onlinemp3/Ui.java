package com.dorvaza.onlinemp3;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.item.ItemSong;
import com.dorvaza.utils.Constant;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** What a user does on the screens: start, drawer items, rows, touches and popups. */
final class Ui {

    private Ui() {
    }

    static ItemSong song(String id, String title) {
        String image = Constant.SERVER_URL + "media/red.png";
        return new ItemSong(id, "Pop", title, "Sanatçı " + id, Constant.SERVER_URL + "media/tone.mp3", image, image,
                "0:02", "", "4", "10", "2");
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.run(300);
        return activity;
    }

    static void drawer(MainActivity activity, int itemId) {
        activity.navigationView.getMenu().performIdentifierAction(itemId, 0);
        Phone.run(300);
    }

    static View shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void click(RecyclerView list, int position, int viewId) {
        row(list, position).findViewById(viewId).performClick();
        Phone.run(300);
    }

    /**
     * Taps a row that plays: the queue is set once the ad attempt has failed, the service not yet
     * started (the test song soon ends, as the player's clock runs ahead).
     */
    static void play(RecyclerView list, int position, int viewId) {
        row(list, position).findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A tap on the row, as RecyclerItemClickListener sees it. */
    static void tap(RecyclerView list, int position) {
        View row = row(list, position);
        touch(list, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5);
        touch(list, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5);
        Phone.run(300);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Picks an item of the popup list shown last (androidx PopupMenu). */
    static void pickFromPopup(int position) throws Exception {
        Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        List<View> windows = ReflectionHelpers.getField(global, "mViews");
        find(windows.get(windows.size() - 1), ListView.class).performItemClick(null, position, position);
        Phone.run(300);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
