/*
 * Builds a BlockedPhoneModel from an Android Cursor's current row, using a caller-supplied column
 * index per field.
 */
package zhs.betale.ccCallBlockerN.liteorm.model;

import android.database.Cursor;

public class BlockedPhoneListViewModel extends BlockedPhoneModel {

    public BlockedPhoneListViewModel(Cursor cursor, int _id,int number,int timestamp,int blockedrule,int status) {



        // The parameter _id shadows the field; cardid and shouldDisallowCall keep the superclass
        // defaults.
        this._id=cursor.getLong(_id);
        this.number= cursor.getString(number);
        this.timestamp=cursor.getLong(timestamp);
        this.blockedrule=cursor.getString(blockedrule);
        this.status= cursor.getInt(status);
    }

}
