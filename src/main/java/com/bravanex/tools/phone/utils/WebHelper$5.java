/*
 * Hashtable preloaded with a JSON entry from the constructor string, kept as well.
 */
package com.bravanex.tools.phone.utils;

import java.util.Hashtable;

public final class WebHelper$5 extends Hashtable<String,Object>
{

    public WebHelper$5(String s)
    {
        data = s;
        put("JSON", data);
    }

    public final String data;
}
