package com.yhao.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Stand-in for the FloatWindow library's window (library not served): the builder's view in the
 * WindowManager as an overlay. firstShow = not added yet, showing = shown, floatView.init() adds
 * it, hide() hides it and dismiss() removes it.
 */
public class IFloatWindowImpl {
    public boolean firstShow = true;
    public boolean showing;
    public final FloatView floatView = new FloatView();
    private final View view;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;

    public IFloatWindowImpl(FloatWindow.B builder) {
        view = builder.view;
        windowManager = (WindowManager) builder.context.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams(builder.width, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.TOP;
        params.y = builder.y;
    }

    public View getView() {
        return view;
    }

    public void hide() {
        if (firstShow || !showing) return;
        view.setVisibility(View.INVISIBLE);
        showing = false;
    }

    public void dismiss() {
        if (!firstShow) windowManager.removeView(view);
        showing = false;
    }

    public class FloatView {
        public void init() {
            windowManager.addView(view, params);
        }
    }
}
