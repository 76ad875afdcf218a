/*
 * Callback pair for ConfirmDialog.exitDialog, one method for each button that does not cancel.
 */
package com.dorvaza.helpers.dialog;

public interface ExitDialogResponse {

    void exit();

    void runInBackground();
}
