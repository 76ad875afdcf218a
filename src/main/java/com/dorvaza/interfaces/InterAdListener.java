/*
 * A single callback carrying a list position and a type string.
 */
package com.dorvaza.interfaces;

public interface InterAdListener {
    void onClick(int position, String type);
}
