/*
 * Keeps app-wide static state: a Context and a premium flag loaded from Shared when setContext is
 * called. setContext must run before isPopular or showPremiumDialog, which use the stored context.
 * When the flag is true, a Handler clears it both in Shared and in memory 5000 ms later.
 */
package com.dorvaza.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorvaza.onlinemp3.R;
import com.dorvaza.Shared;

public class Static {

    private static Context context;
    private static boolean premium;
    private static Handler handler;

    public static Context getContext() {
        return context;

    }

    public static Gson getGson() {
        return new GsonBuilder().setDateFormat("M/d/yy hh:mm a").create();
    }

    public static boolean isPopular() {
        return new Shared(context).isPopular();
    }

    public static boolean isPremium() {
        return premium;
    }

    public static void setContext(final Activity activity, Context context) {
        Static.context = context;
        Shared shared = new Shared(context);
        premium = shared.isPremium();
        if (premium) {
            // new Handler() binds to the calling thread's Looper, so setContext must run on a
            // thread that has one, such as the main thread.
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Shared(context).setPremium(false);
                    premium = false;
                }
            }, 5000);
        }
    }

    public static void showPremiumDialog(Activity act, PREMIUM_TIME premiumTime) {
        // Only the already-premium case shows anything, as a short toast.
        if (isPremium()) {
            Toast.makeText(act, context.getString(R.string.already_premium), Toast.LENGTH_SHORT).show();
        }
    }

    public enum PREMIUM_TIME {

        MONTH_3("premium3ay"),
        MONTH_6("premium"),
        MONTH_12("premium12ay");

        String code;

        PREMIUM_TIME(String code) {
            this.code = code;
        }
    }
}
