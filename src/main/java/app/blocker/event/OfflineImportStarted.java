package app.blocker.event;

/**
 * Event with no data, posted when a call is blocked.
 */
public class OfflineImportStarted {
    public OfflineImportStarted() {

    }
}
