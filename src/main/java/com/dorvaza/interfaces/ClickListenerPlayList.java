/*
 * Playlist callbacks: onClick receives an item position, and onItemZero takes no arguments.
 */
package com.dorvaza.interfaces;

public interface ClickListenerPlayList {

    void onClick(int pos);

    void onItemZero();
}
