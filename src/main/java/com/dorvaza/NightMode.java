/*
 * Keeps the night-mode flag through Shared and applies it to AppCompat. Construction reads the
 * saved flag, sets the global default night mode, and registers itself for getInstance. The
 * setters save the flag and recreate the held activity so that the new mode takes effect.
 */
package com.dorvaza;

import android.app.Activity;

import androidx.appcompat.app.AppCompatDelegate;

public class NightMode {
    private Activity activity;
    private static NightMode instance;

    public NightMode(Activity activity) {
        this.activity = activity;
        // getInstance returns null until the first construction, and each later construction
        // replaces the registered instance.
        instance = this;
        if (isNight()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    public static NightMode getInstance() {
        return instance;
    }

    public void disableNight() {
        new Shared(activity.getApplicationContext()).setNight(false);
        activity.recreate();
    }

    public void enableNight() {
        new Shared(activity.getApplicationContext()).setNight(true);
        activity.recreate();
    }

    public boolean isNight() {
        return new Shared(activity.getApplicationContext()).isNight();
    }

    public void setNight(boolean night) {
        new Shared(activity.getApplicationContext()).setNight(night);
        activity.recreate();
    }
}
