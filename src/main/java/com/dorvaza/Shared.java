/*
 * Wraps the app's default SharedPreferences with typed getters and writers, fixed keys for flags
 * such as night, premium and popular, and two dialogs driven by the stored values. Every write
 * goes through one editor created in the constructor and is committed with apply. The getters
 * return false, 0 or null for a missing key, and landingPage uses the null to tell an unset value
 * from a saved one. The dialogs need a context that can show an AlertDialog.
 */
package com.dorvaza;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.dorvaza.onlinemp3.R;

public class Shared {

    private Context context;
    /**
     * One editor serves every write; each writer puts one value and calls apply, which updates
     * memory at once and disk in the background.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    String prefsTag = "SHARED";

    final private String nightKey = "is_night";
    final private String premiumKey = "is_premium";
    final private String popularKey = "is_popular";
    final private String rateCountKey = "rate_app_count";
    final private String ratedKey = "is_rated";
    final private String landingPageKey = "landing_page";

    public Shared(Context context) {
        this.context = context;
        // LocaleConfig and NightMode reach this same default store through their own Shared
        // instances, so separate instances see one another's writes.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.editor = this.preferences.edit();
    }

    public boolean getBoolean(String key) {
        return this.preferences.getBoolean(key, false);
    }

    public float getFloat(String key) {
        return this.preferences.getFloat(key, 0.0f);
    }

    public int getInt(String key) {
        return this.preferences.getInt(key, 0);
    }

    public String getLandingPage() {
        return getString(landingPageKey);
    }

    public long getLong(String key) {
        return this.preferences.getLong(key, 0);
    }

    /**
     * Returns null for a missing key; a key holding a value of another type would throw
     * ClassCastException.
     */
    public String getString(String key) {
        return this.preferences.getString(key, null);
    }

    /**
     * With false as the default, day mode holds until night is first saved.
     */
    public boolean isNight() {
        return preferences.getBoolean(nightKey, false);
    }

    public boolean isPopular() {
        return preferences.getBoolean(popularKey, false);
    }

    public boolean isPremium() {
        return preferences.getBoolean(premiumKey, false);
    }

    /**
     * With notFirst false, this writes the all-radios default and opens the dialog only when no
     * landing page was stored yet.
     */
    public void landingPage(boolean notFirst) {
        // The parameter is reused as the show-dialog flag, so a caller passing true skips the
        // check and always gets the dialog.
        if (!notFirst) {
            if (getString(landingPageKey) == null) {
                notFirst = true;
                // The default is stored only while no choice is saved.
                newEntry(landingPageKey, context.getString(R.string.title_all_radios));
            } else {
                notFirst = false;
            }
        }

        if (notFirst) {
            AlertDialog.Builder builder;
            // The custom dialog theme is applied only on API 21 and later; older devices get the
            // default dialog theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(context, R.style.ThemeDialog);
            } else {
                builder = new AlertDialog.Builder(context);
            }
            builder.setTitle(context.getString(R.string.landing_page));
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_singlechoice);
            arrayAdapter.add(context.getString(R.string.title_all_radios));
            arrayAdapter.add(context.getString(R.string.favourite));

            final String[] titles = {context.getString(R.string.title_all_radios), context.getString(R.string.favourite)};
            // Row 1 is preselected only when the stored page equals the favourite title; a missing
            // or any other value selects row 0, all radios.
            int check = 0;
            if (getString(landingPageKey) != null && context.getString(R.string.favourite).equals(getString(landingPageKey))) {
                check = 1;
            }
            builder.setSingleChoiceItems(titles, check, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The title text itself is stored, which is what the favourite comparison
                    // above matches; each tap saves at once, and OK only dismisses.
                    newEntry(landingPageKey, titles[which]);
                }
            });
            builder.setPositiveButton(context.getString(R.string.landing_page_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * The newEntry overloads pick the put method by argument type, so a key must be read back with
     * the matching getter.
     */
    public void newEntry(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Counts calls until the user accepts the rate prompt, and shows the prompt whenever the count
     * reaches a multiple of 7.
     */
    public void rateAppControl() {
        if (!getBoolean(ratedKey)) {
            newEntry(rateCountKey, getInt(rateCountKey)+1);
            // Trace: the count starts at 0, so the seventh call reaches 7 and shows the prompt,
            // then resets to 1; after that the prompt returns every sixth call, at counts 2
            // through 7.
            if ((getInt(rateCountKey)) % 7 == 0) {
                newEntry(rateCountKey, 1);
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context, R.style.ThemeDialog);
                } else {
                    builder = new AlertDialog.Builder(context);
                }
                builder.setTitle(context.getString(R.string.rate_title)).setMessage(context.getString(R.string.rate_text))
                        .setPositiveButton(context.getString(R.string.rate_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The market scheme opens the store app; when no activity
                                    // handles it, ActivityNotFoundException sends the user to the
                                    // web page instead.
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName())));
                                } catch (ActivityNotFoundException e) {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getApplicationContext().getPackageName())));
                                }
                                // The rated flag is set after either link opens and stops all
                                // later prompts; cancel saves nothing, so prompting resumes.
                                newEntry(ratedKey, true);
                            }
                        })
                        .setNegativeButton(context.getString(R.string.rate_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.show();

            }
        }
    }

    /**
     * An exception here is caught and printed, so a failed removal does not reach the caller.
     */
    public void remove(String key) {
        try {
            this.editor.remove(key);
            this.editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeAll() {
        try {
            // clear wipes every key in the default store, including the country and night values,
            // not only this class's keys.
            this.editor.clear();
            this.editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setNight(boolean night) {
        editor.putBoolean(nightKey, night);
        editor.apply();
    }

    public void setPopular(boolean popular) {
        this.editor.putBoolean(popularKey, popular);
        this.editor.apply();
    }

    public void setPremium(boolean premium) {
        this.editor.putBoolean(premiumKey, premium);
        this.editor.apply();
    }

    public void newEntry(String key, float value) {
        this.editor.putFloat(key, value);
        this.editor.apply();
    }

    public void newEntry(String key, int value) {
        this.editor.putInt(key, value);
        this.editor.apply();
    }

    public void newEntry(String key, long value) {
        this.editor.putLong(key, value);
        this.editor.apply();
    }

    public void newEntry(String key, String value) {
        this.editor.putString(key, value);
        this.editor.apply();
    }
}
