/*
 * onStart, then onEnd with a String status, verify status, user id, name and image.
 */
package com.dorvaza.interfaces;

public interface LoginListener {

    void onStart();

    void onEnd(String success, String verifyStatus, String userId, String name, String image);
}
