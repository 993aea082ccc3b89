package a.a.c.b;

import android.content.Context;

/**
 * Stand-in for the FloatWindow library's screen-size helper (library not served), under the name
 * the code uses: b = screen width, a = screen height, in pixels.
 */
public class e_2 {

    public static int b(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int a(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
