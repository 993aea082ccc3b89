package cn.bmob.v3.datatype;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Stand-in for the Bmob SDK (not served): a date in the backend's "yyyy-MM-dd HH:mm:ss" form. */
public class BmobDate implements Serializable {
    private final String iso;

    public BmobDate(Date date) {
        iso = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    public String getDate() {
        return iso;
    }
}
