/*
 * A Runnable that, when run on whatever thread executes it, wraps the stored context in an
 * UnmuteRingerEvent and posts it on EventBus's default bus.
 */
package app.blocker;

import android.content.Context;

import app.blocker.event.UnmuteRingerEvent;
import org.greenrobot.eventbus.EventBus;

/**
 * Posts an UnmuteRingerEvent. BlockerService.onUnmuteRingerEvent receives it and unmutes the ring
 * stream.
 */
public final class PostUnmuteEvent implements Runnable {
    public final Context context;
    public final String number;

    public PostUnmuteEvent(Context context, String number) {
        this.context = context;
        this.number = number;
    }

    @Override
    public void run() {
        // Only subscribers registered on the default bus receive this post.
        EventBus.getDefault().post(new UnmuteRingerEvent(context));
    }
}
