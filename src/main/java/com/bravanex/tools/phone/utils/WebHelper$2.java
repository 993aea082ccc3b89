/*
 * Hashtable preloaded with a Cookie entry from the constructor string, kept as well.
 */
package com.bravanex.tools.phone.utils;

import java.util.Hashtable;

public final class WebHelper$2 extends Hashtable<String,String>
{

    public WebHelper$2(String s)
    {
        cookie = s;
        put("Cookie", cookie);
    }

    public final String cookie;
}
