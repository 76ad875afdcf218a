/*
 * onStart, then onEnd with a status string, an app URL and output text.
 */
package com.dorvaza.interfaces;

public interface AboutListener {

    void onStart();

    void onEnd(String success, String appUrl, String output);
}
