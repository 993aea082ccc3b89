/*
 * Hashtable preloaded with one Cookie entry from the constructor string, also kept in a field.
 */
package com.bravanex.tools.phone.utils;

import java.util.Hashtable;

public final class WebHelper$1 extends Hashtable<String, String> {

        public WebHelper$1(String string) {

            cookie = string;
            put("Cookie", this.cookie);
        }
        public final String cookie;
    }
