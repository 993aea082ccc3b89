/*
 * Direction of a call, passed to InCallInfoService as a serializable extra.
 */
package zhs.betale.ccCallBlockerN.bean;

public enum CallType {
    OUTGOING,
    INCOMING
}
