/*
 * Builds and shows alert dialogs on the caller's Context and routes button presses to callback
 * interfaces. exitDialog offers three buttons: one calls ExitDialogResponse.exit, one calls
 * runInBackground, and one only cancels. open offers a yes/no pair, and only yes reaches
 * DialogResponse. Both methods return right after show(), so answers arrive later through the
 * listeners.
 */
package com.dorvaza.helpers.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorvaza.onlinemp3.R;

public class ConfirmDialog {
    /**
     * The Context supplies both the builder and the localized button labels, so it must be able to
     * host a dialog window, such as an Activity.
     */
    public static void exitDialog(Context mContext, String title, String bodyText, ExitDialogResponse exitResponse) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(bodyText);
        builder.setPositiveButton(mContext.getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                exitResponse.exit();
            }
        });
        builder.setNeutralButton(mContext.getString(R.string.play_in_background), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                exitResponse.runInBackground();
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel only closes the dialog and calls neither listener method.
                dialog.cancel();
            }
        });

        builder.show();

    }

    public static void open(Context mContext, String title, String bodyText, String yes, String no, DialogResponse responseListener) {
        // A null listener on the no button means it just dismisses the dialog, with no callback.
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(bodyText)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // No text is collected here, so the listener always receives an empty
                        // string; the call itself is the yes answer.
                        responseListener.response("");
                    }
                })
                .setNegativeButton(no, null)
                .show();
    }
}
