/*
 * Receives each index into Constant.arrayList_play that ShuffleDialog shows.
 */
package com.dorvaza.helpers.dialog;

public interface ShuffleDialogResponse {

    void response(int pos);
}
