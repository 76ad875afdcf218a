/*
 * onStart, then onEnd with the ThemeModel list only; no status string is passed.
 */
package com.dorvaza.interfaces;

import com.dorvaza.models.ThemeModel;

import java.util.List;

public interface ThemeListener {

    void onStart();

    void onEnd(List<ThemeModel> themeModelList);
}
