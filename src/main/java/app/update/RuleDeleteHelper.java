package app.update;

/**
 * The owner passed as the first argument of InsertRuleTask, which does not use it.
 */
public class RuleDeleteHelper {
}
