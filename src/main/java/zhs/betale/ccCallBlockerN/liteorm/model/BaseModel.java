/*
 * Gives its subclasses a serializable long _id, starting at 0, whose name KEY_ID spells out.
 */
package zhs.betale.ccCallBlockerN.liteorm.model;

import java.io.Serializable;

public abstract class BaseModel implements Serializable {
    public static final String KEY_ID="_id";

    public long _id;

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        this._id = id;
    }



}
