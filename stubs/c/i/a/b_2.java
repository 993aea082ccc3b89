package c.i.a;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import java.util.Map;

import c.i.a.a.l;

/**
 * Stand-in for the FloatWindow library's FloatWindow (library not served), under the names the
 * code uses: a = the windows by tag, b() = the window under the default tag (or null),
 * a() = dismiss and forget it. The builder a_2 holds what the caller sets; the caller builds the
 * window itself (new l(builder)).
 */
public class b_2 {
    public static final String DEFAULT_TAG = "default_float_window_tag";
    public static Map<String, l> a;

    public static l b() {
        return a == null ? null : a.get(DEFAULT_TAG);
    }

    public static void a() {
        if (a == null || !a.containsKey(DEFAULT_TAG)) return;
        a.remove(DEFAULT_TAG).a();
    }

    /**
     * a = context, b = view, c = width, g = y offset, j = move type, k/l = slide margins,
     * o = shown on the desktop too, r = layout id (when no view), s = tag.
     */
    public static class a_2 {
        public Context a;
        public View b;
        public int c = WindowManager.LayoutParams.WRAP_CONTENT;
        public int g;
        public int j;
        public int k;
        public int l;
        public boolean o;
        public int r;
        public String s = DEFAULT_TAG;

        public a_2(Context context) {
            a = context;
        }
    }
}
