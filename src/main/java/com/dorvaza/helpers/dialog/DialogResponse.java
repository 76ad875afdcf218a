/*
 * Callback for a dialog's positive answer: typed text, or an empty string when none is collected.
 */
package com.dorvaza.helpers.dialog;

public interface DialogResponse {

    void response(String positiveResult);
}
