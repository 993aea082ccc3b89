package app.blocker.core.event.bus;

/**
 * Posted when the rule table has changed; the rule list reloads on it.
 */
public class RulesChangedEvent {
}
