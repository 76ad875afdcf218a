/*
 * Lets the user set a sleep timer in hours and minutes, stores the total in minutes under
 * KEY_TIME_SLEEP, and starts PlayerService with action.ACTION_SLEEP. showDialogSleepMode(Context)
 * inflates the pickers, preloads them from the stored value and wires each picker change to
 * showDialogSleepMode(Context, int, TextView). That overload writes the new total, refreshes the
 * label and starts the service. Every picker change is saved and sent at once; the Done button
 * only closes the dialog. A total of zero is shown as off.
 */
package com.dorvaza.helpers.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorvaza.onlinemp3.PlayerService;
import com.dorvaza.onlinemp3.R;
import com.dorvaza.utils.SharedPreferencesUtil;

public class SleepDialog {


    private void onHourChanged(Context context, NumberPicker mMinutePicker, TextView titleVal, NumberPicker mHourPicker, int oldVal, int newVal) {
        // The total adds the current minute picker, e.g. hour 1 with minute 30 gives 90.
        int min = newVal * 60 + mMinutePicker.getValue();
        showDialogSleepMode(context, min, titleVal);
    }

    private void onMinuteChanged(Context context, NumberPicker mHourPicker, TextView titleVal, NumberPicker mMinutePicker, int oldVal, int newVal) {
        // The total is hours times 60 plus the new minute, e.g. hour 2 with minute 5 gives 125.
        int min = mHourPicker.getValue() * 60 + newVal;
        showDialogSleepMode(context, min, titleVal);
    }

    /**
     * The stored value is the total in minutes; getSleepMode reads it and
     * showDialogSleepMode(Context, int, TextView) writes it.
     */
    public static String KEY_TIME_SLEEP = "time_sleep";

    public static int getSleepMode(Context context) {
        return SharedPreferencesUtil.readInt(context, KEY_TIME_SLEEP);
    }

    /**
     * Passing 0 for action or message leaves that button out; message is used as the negative
     * button's label.
     */
    public MaterialDialog.Builder createBasicDialogBuilder(Context context, int title, int action, int message) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.backgroundColor(context.getResources().getColor(R.color.dialog_bg_color));
        builder.title(title);
        builder.titleColor(context.getResources().getColor(R.color.dialog_color_text));
        builder.contentColor(context.getResources().getColor(R.color.dialog_color_text));
        builder.positiveColor(context.getResources().getColor(R.color.dialog_color_accent));

        if (action != 0) {
            builder.positiveText(action);
        }
        if (message != 0) {
            builder.negativeText(message);
        }

        builder.negativeColor(context.getResources().getColor(R.color.dialog_color_secondary_text));
        builder.autoDismiss(true);
        return builder;
    }

    public void showDialogSleepMode(Context context) {
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_sleep_time, null);
            TextView titleVal = view.findViewById(R.id.tv_info);

            // A positive stored value is shown as a minute count, anything else as off.
            if (getSleepMode(context) > 0)
                titleVal.setText(String.format(context.getResources().getString(R.string.format_minutes), String.valueOf(getSleepMode(context))));
            else {
                titleVal.setText(R.string.title_off);
            }

            NumberPicker mHourPicker = view.findViewById(R.id.hour);
            NumberPicker mMinutePicker = view.findViewById(R.id.minute);

            // The pickers run 0 to 23 and 0 to 59, so the longest timer is 23 h 59 min, or 1439
            // minutes.
            mHourPicker.setMaxValue(23);
            mHourPicker.setMinValue(0);

            mMinutePicker.setMaxValue(59);
            mMinutePicker.setMinValue(0);

            // Labels are zero-padded, e.g. 5 shows as 05; each array's length matches its picker's
            // range, 24 and 60 entries.
            String[] displayHours = new String[24];
            for (int i = 0; i < displayHours.length; i++) {
                if (i < 10)
                    displayHours[i] = "0" + i;
                else
                    displayHours[i] = "" + i;
            }
            mHourPicker.setDisplayedValues(displayHours);


            String[] displayMinutes = new String[60];
            for (int i = 0; i < displayMinutes.length; i++) {
                if (i < 10)
                    displayMinutes[i] = "0" + i;
                else
                    displayMinutes[i] = "" + i;
            }

            mMinutePicker.setDisplayedValues(displayMinutes);

            // Each lambda captures the other picker and the label, so any change can recompute the
            // full total.
            mHourPicker.setOnValueChangedListener((picker, oldVal, newVal) -> onHourChanged(context, mMinutePicker, titleVal, picker, oldVal, newVal));

            mMinutePicker.setOnValueChangedListener((picker, oldVal, newVal) -> onMinuteChanged(context, mHourPicker, titleVal, picker, oldVal, newVal));

            int sleepMode = getSleepMode(context);

            // Splits the stored minutes back into the pickers, e.g. 135 gives hour 2 and minute
            // 15; under 60 only the minute picker is set. NumberPicker.setValue does not fire the
            // change listeners, so preloading writes nothing.
            if (sleepMode != 0) {
                int hour = sleepMode / 60;
                int minute = sleepMode - hour * 60;
                if (sleepMode >= 60) {
                    mHourPicker.setValue(hour);
                    mMinutePicker.setValue(minute);
                } else {
                    mMinutePicker.setValue(sleepMode);
                }
            }

            // Only a Done button is shown; passing 0 for the negative label leaves that button
            // out.
            MaterialDialog.Builder builder = createBasicDialogBuilder(context, R.string.title_sleep_mode, R.string.title_done, 0);
            builder.customView(view, false);
            // The positive handler is empty because each change was already saved and sent;
            // autoDismiss closes the dialog.
            builder.onPositive((dialog, which) -> {
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showDialogSleepMode(Context context, int min, TextView titleVal) {
        try {
            // The value is written before the label is built, and the label reads it back through
            // getSleepMode, so it shows what was stored.
            SharedPreferencesUtil.writeInt(context, KEY_TIME_SLEEP, min);
            if (min == 0)
                titleVal.setText(R.string.title_off);
            else {

                titleVal.setText(String.format(context.getResources().getString(R.string.format_minutes), String.valueOf(getSleepMode(context))));
            }
            // The service is started on every change, including a change to zero.
            startSleepService(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSleepService(Context context) {
        Intent mServiceIntent = new Intent(context, PlayerService.class);
        // The intent carries only this action and no extras; the minutes are in the preference
        // written just before.
        mServiceIntent.setAction("action.ACTION_SLEEP");
        context.startService(mServiceIntent);
    }
}
