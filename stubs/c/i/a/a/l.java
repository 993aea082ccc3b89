package c.i.a.a;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import c.i.a.b_2;

/**
 * Stand-in for the FloatWindow library's window (library not served), under the names the code
 * uses: the builder's view in the WindowManager as an overlay. e = not added yet, d = shown,
 * b.d() adds it, d() = the view, b() = hide, a() = remove it.
 */
public class l {
    public boolean e = true;
    public boolean d;
    public final FloatView b = new FloatView();
    private final View view;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;

    public l(b_2.a_2 builder) {
        view = builder.b;
        windowManager = (WindowManager) builder.a.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams(builder.c, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.TOP;
        params.y = builder.g;
    }

    public View d() {
        return view;
    }

    public void b() {
        if (e || !d) return;
        view.setVisibility(View.INVISIBLE);
        d = false;
    }

    public void a() {
        if (!e) windowManager.removeView(view);
        d = false;
    }

    public class FloatView {
        public void d() {
            windowManager.addView(view, params);
        }
    }
}
