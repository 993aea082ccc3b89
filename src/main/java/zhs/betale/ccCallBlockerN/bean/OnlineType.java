/*
 * Two-state enum; in declaration order OFFLINE has ordinal 0 and ONLINE has ordinal 1.
 */
package zhs.betale.ccCallBlockerN.bean;

public enum OnlineType {
    OFFLINE,ONLINE
}
