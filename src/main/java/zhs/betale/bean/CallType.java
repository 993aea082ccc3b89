/*
 * Enumerates the two call directions a call can have: outgoing and incoming.
 */
package zhs.betale.bean;

public enum CallType {
    OUTGOING,
    INCOMING
}
