/*
 * onStart, then onEnd with a String status, message and result, and no list.
 */
package com.dorvaza.interfaces;

public interface SuccessListener {

    void onStart();

    void onEnd(String success, String message, String result);
}
