package app.blocker.legacy.stub;

/**
 * Posted when the offline net rules have changed; the net-rules list reloads on it.
 */
public class LegacyStubB {
}
