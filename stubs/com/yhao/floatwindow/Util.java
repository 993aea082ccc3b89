package com.yhao.floatwindow;

import android.content.Context;

/**
 * Stand-in for the FloatWindow library's screen-size helper (library not served): the screen's
 * width and height, in pixels.
 */
public class Util {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
