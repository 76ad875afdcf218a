/*
 * Reads and writes the current theme through SharedPreferencesUtil and builds GradientDrawables
 * from colour ints. saveThemes stores the five theme values together, the colour getters fall back
 * to defaults when nothing is stored, and parseColor turns a stored string into the int that
 * getGradientDrawable takes.
 */
package com.dorvaza;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.dorvaza.models.ThemeModel;
import com.dorvaza.utils.SharedPreferencesUtil;

/**
 * The chosen theme in preferences (id, colours, orientation, artwork) and the gradients built from
 * colours.
 */
public class XRadioSettingManager implements IXRadioSettingConstants {

    /**
     * Gradient directions for 0, 45, ... 315 degrees, counter-clockwise from left-to-right as in
     * android:angle.
     */
    private static final GradientDrawable.Orientation[] ORIENTATIONS = {
            GradientDrawable.Orientation.LEFT_RIGHT, GradientDrawable.Orientation.BL_TR,
            GradientDrawable.Orientation.BOTTOM_TOP, GradientDrawable.Orientation.BR_TL,
            GradientDrawable.Orientation.RIGHT_LEFT, GradientDrawable.Orientation.TR_BL,
            GradientDrawable.Orientation.TOP_BOTTOM, GradientDrawable.Orientation.TL_BR};

    public static String getStartColor(Context context) {
        String color = SharedPreferencesUtil.read(context, KEY_START_COLOR);
        // TextUtils.isEmpty is true for both null and "", so an unset or blank preference yields
        // the default.
        return TextUtils.isEmpty(color) ? DEFAULT_START_COLOR : color;
    }

    public static String getEndColor(Context context) {
        String color = SharedPreferencesUtil.read(context, KEY_END_COLOR);
        return TextUtils.isEmpty(color) ? DEFAULT_END_COLOR : color;
    }

    /**
     * 0 when no theme was chosen yet.
     */
    public static int getThemId(Context context) {
        return SharedPreferencesUtil.readInt(context, KEY_THEMES_ID);
    }

    public static void saveThemes(Context context, ThemeModel theme, String baseUrl) {
        // Each theme value goes under its own key, so the getters can read them back one at a
        // time.
        SharedPreferencesUtil.writeInt(context, KEY_THEMES_ID, theme.getId());
        SharedPreferencesUtil.write(context, KEY_START_COLOR, theme.getGradStartColor());
        SharedPreferencesUtil.write(context, KEY_END_COLOR, theme.getGradEndColor());
        SharedPreferencesUtil.writeInt(context, KEY_ORIENTATION, theme.getOrientation());
        SharedPreferencesUtil.write(context, KEY_BACKGROUND, theme.getArtWork(baseUrl));
    }

    /**
     * 0 for a colour that cannot be parsed, null included.
     */
    public static int parseColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a malformed string; catching
        // Exception makes the caller get 0 instead.
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return 0;
        }
    }

    public static GradientDrawable getGradientDrawable(int startColor, int centerColor, int endColor) {
        // Delegates with orientation 0, which maps to LEFT_RIGHT.
        return getGradientDrawable(startColor, centerColor, endColor, 0);
    }

    /**
     * A centre colour of 0 gives a two-colour gradient; orientation is in degrees.
     */
    public static GradientDrawable getGradientDrawable(int startColor, int centerColor, int endColor, int orientation) {
        // Fully transparent black, "#00000000", also parses to 0, so that colour cannot serve as a
        // centre.
        int[] colors = centerColor == 0 ? new int[]{startColor, endColor} : new int[]{startColor, centerColor, endColor};
        // The double modulo folds any int, negatives included, into 0..359 before dividing by 45:
        // -90 gives (-90 % 360 + 360) % 360 = 270, index 6, TOP_BOTTOM; 100 gives index 2,
        // BOTTOM_TOP, because angles round down to the step below.
        return new GradientDrawable(ORIENTATIONS[(orientation % 360 + 360) % 360 / 45], colors);
    }
}
