/*
 * Declares a class with no fields or methods.
 */
package app.blocker.legacy.stub;

public class EmptyEvent {
}
