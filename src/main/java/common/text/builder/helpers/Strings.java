/*
 * Static shorthands for joining any mix of objects into one string and for starting a
 * StringBuilder.
 */
package common.text.builder.helpers;

/**
 * String building shorthands.
 */
public class Strings {

    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            // append(Object) writes "null" for a null part.
            builder.append(part);
        }
        return builder.toString();
    }

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }
}
