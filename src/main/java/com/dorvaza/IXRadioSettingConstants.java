/*
 * Key names for stored settings, plus two default colors written as #RRGGBB hex strings; an
 * interface field like these is implicitly public static final.
 */
package com.dorvaza;

public interface IXRadioSettingConstants {

    String KEY_THEMES_ID = "themes_id";

    String KEY_PIVOT_TIME = "pivot_time";
    String KEY_TIME_SLEEP = "time_sleep";
    String KEY_START_COLOR = "start";
    String KEY_END_COLOR = "end";
    String KEY_ORIENTATION = "orientation";
    String KEY_ONLINE = "online";
    String KEY_RATE_APP = "rate_app";
    String KEY_AGREE_TERM = "agree_term";
    String KEY_BACKGROUND = "bg";
    String DEFAULT_START_COLOR = "#27408b";
    String DEFAULT_END_COLOR = "#ee609c";
}
