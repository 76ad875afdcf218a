/*
 * Shows a single-line text prompt and hands the typed text to a DialogResponse when the positive
 * button is pressed.
 */
package com.dorvaza.helpers.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

public class PromptDialog {
    public static void open(Context mContext, String title, String yes, String no, DialogResponse responseListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        // The click listener below captures this EditText, so the text is read only when yes is
        // pressed; an untouched field gives an empty string.
        final EditText input = new EditText(mContext);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                responseListener.response(input.getText().toString());
            }
        });

        builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Pressing no closes the prompt without calling the listener.
                dialog.cancel();
            }
        });

        builder.show();
    }
}
