/*
 * onStart, then onEnd with a String status, message, is_ratings string and an int total.
 */
package com.dorvaza.interfaces;

public interface RatingListener {

    void onStart();

    void onEnd(String success, String message, String is_ratings, int total_rate);
}
