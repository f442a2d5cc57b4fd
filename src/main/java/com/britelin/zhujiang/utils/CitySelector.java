/*
 * Offers a static init taking a Context plus show and dismiss calls, all with empty bodies.
 */
package com.britelin.zhujiang.utils;

import android.content.Context;

public class CitySelector {
    public static void init(Context context) {
    }

    public void show() {

    }

    public void dismiss() {

    }
}
