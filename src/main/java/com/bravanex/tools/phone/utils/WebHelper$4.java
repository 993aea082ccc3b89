/*
 * Hashtable preloaded with a FORM entry from the constructor string, kept as well.
 */
package com.bravanex.tools.phone.utils;

import java.util.Hashtable;

public final class WebHelper$4 extends Hashtable<String,Object>
{

    public WebHelper$4(String s)
    {
        data = s;
        put("FORM", data);
    }

    public final String data;
}
