package app.blocker.event;

import android.content.Context;

/**
 * Posted after a block so that the ringer is unmuted again; carries a context.
 */
public class UnmuteRingerEvent {
    public Context context;

    public UnmuteRingerEvent(Context context) {
        this.context = context;
    }
}
