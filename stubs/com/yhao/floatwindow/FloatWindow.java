package com.yhao.floatwindow;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import java.util.Map;

/**
 * Stand-in for the FloatWindow library's FloatWindow (library not served): floatWindowMap holds
 * the windows by tag, get() gives the window under the default tag (or null), destroy() dismisses
 * and forgets it. The builder B holds what the caller sets; the caller builds the window itself
 * (new IFloatWindowImpl(builder)).
 */
public class FloatWindow {
    public static final String DEFAULT_TAG = "default_float_window_tag";
    public static Map<String, IFloatWindowImpl> floatWindowMap;

    public static IFloatWindowImpl get() {
        return floatWindowMap == null ? null : floatWindowMap.get(DEFAULT_TAG);
    }

    public static void destroy() {
        if (floatWindowMap == null || !floatWindowMap.containsKey(DEFAULT_TAG)) return;
        floatWindowMap.remove(DEFAULT_TAG).dismiss();
    }

    /**
     * y = offset from the top, slideLeftMargin/slideRightMargin = margins when the window slides,
     * desktopShow = shown on the desktop too, layoutId = the layout to inflate when no view is set.
     */
    public static class B {
        public Context context;
        public View view;
        public int width = WindowManager.LayoutParams.WRAP_CONTENT;
        public int y;
        public int moveType;
        public int slideLeftMargin;
        public int slideRightMargin;
        public boolean desktopShow;
        public int layoutId;
        public String tag = DEFAULT_TAG;

        public B(Context context) {
            this.context = context;
        }
    }
}
