/*
 * Holds one Bmob record as plain fields (a BmobFile in v8 plus md5, count and lastupdate), each
 * read and written only through a matching getter and setter pair, with no checks or derived
 * values.
 */
package zhs.betale.ccCallBlockerN.database.bmobmodel;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class DbFile extends BmobObject {
    public BmobFile v8;
    public String md5;
    /**
     * Boxed, so getCount returns null while unset; unboxing that into an int throws
     * NullPointerException.
     */
    public Integer count;
    public String lastupdate;

    public Integer getCount() {
        return count;
    }

    public String getLastupdate() {
        return lastupdate;
    }

    public String getMd5() {
        return md5;
    }

    public BmobFile getV8() {
        return v8;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setLastupdate(String lastupdate) {
        this.lastupdate = lastupdate;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setV8(BmobFile v8) {
        this.v8 = v8;
    }
}
