/*
 * Holds no fields; it is the element type of the mark_third_srcs list in Phone_attr.
 */
package zhs.betale.ccCallBlockerN.database.jsonmodel;

public class Mark_third_srcs {
}
