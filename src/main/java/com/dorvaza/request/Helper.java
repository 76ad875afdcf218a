/*
 * Holds one Shared built by init; getShared returns null until init has run.
 */
package com.dorvaza.request;

import android.content.Context;

import com.dorvaza.Shared;

public class Helper {

    private static Shared shared;

    public static Shared getShared() {
        return shared;
    }

    public static void init(Context ctx) {
        shared = new Shared(ctx);
    }

}
