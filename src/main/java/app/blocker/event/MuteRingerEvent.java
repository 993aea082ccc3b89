package app.blocker.event;

/**
 * Event with no data, posted when a call is blocked, so that the ringer is muted.
 */
public class MuteRingerEvent {
    public MuteRingerEvent() {

    }
}
