/*
 * onStart, then onEnd with a String status, message, type and category list.
 */
package com.dorvaza.interfaces;

import com.dorvaza.item.ItemCat;

import java.util.ArrayList;

public interface CatListener {

    void onStart();

    void onEnd(String success, String msg, String type, ArrayList<ItemCat> arrayListCat);
}
