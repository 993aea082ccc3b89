package app.blocker.event;

import android.content.Context;

/**
 * Event payload carrying a context, posted after a block.
 */
public class ContextHolder {
    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
