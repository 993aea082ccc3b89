package app.blocker.legacy.stub;

/** Posted after the offline rules have been imported. */
public class OfflineImportFinished {
}
