package app.blocker;

import android.content.Context;

import app.blocker.event.ContextHolder;
import org.greenrobot.eventbus.EventBus;

/**
 * Posts a ContextHolder. BlockerService.onMuteEvent receives it and raises the ring stream back
 * up.
 */
public final class PostMuteEvent implements Runnable {
    public final Context context;
    public final String number;

    public PostMuteEvent(Context context, String number) {
        this.context = context;
        this.number = number;
    }

    @Override
    public void run() {
        boolean enabled = BlockerService.enabled;
        EventBus.getDefault().post(new ContextHolder(context));
    }
}
