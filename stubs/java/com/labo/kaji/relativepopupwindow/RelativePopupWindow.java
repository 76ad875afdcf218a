package com.labo.kaji.relativepopupwindow;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Stand-in for the RelativePopupWindow library: a PopupWindow shown beside its anchor, above,
 * below or over its centre, and left, right or centred.
 */
public class RelativePopupWindow extends PopupWindow {

    /** Where the popup goes vertically against its anchor. */
    public static final class VerticalPosition {
        public static final int CENTER = 0;
        public static final int ABOVE = 1;
        public static final int BELOW = 2;
    }

    /** Where the popup goes horizontally against its anchor. */
    public static final class HorizontalPosition {
        public static final int CENTER = 0;
        public static final int LEFT = 1;
        public static final int RIGHT = 2;
    }

    public RelativePopupWindow(Context context) {
        super(context);
    }

    public void showOnAnchor(View anchor, int vertPos, int horizPos) {
        View content = getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        // Offsets are from the anchor's bottom-left corner, where a drop-down starts.
        int y = vertPos == VerticalPosition.ABOVE ? -(anchor.getHeight() + height)
                : vertPos == VerticalPosition.BELOW ? 0 : -(anchor.getHeight() + height) / 2;
        int x = horizPos == HorizontalPosition.LEFT ? -width
                : horizPos == HorizontalPosition.RIGHT ? anchor.getWidth() : (anchor.getWidth() - width) / 2;
        showAsDropDown(anchor, x, y);
    }
}
