package app.blocker.core.legacy.stub;

/**
 * Posted after a blocked call is stored; the blocked-call list reloads on it.
 */
public class BlockedCallEvent {
}
