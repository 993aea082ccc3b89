/*
 * Opens the SQLite file "database" at schema version 4. On a fresh install it creates the "rules"
 * and "blockedphone" tables, and on upgrade it patches older schemas step by step.
 */
package app.blocker.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BlockerDatabaseHelper extends SQLiteOpenHelper {
    public BlockerDatabaseHelper(Context context) {
        super(context, "database", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // create "rules" table
        db.execSQL("create table rules(_id integer primary key autoincrement, rule text not null," +
                " type integer, description text);");
        // create "blockedphone" table
        db.execSQL("create table blockedphone(_id integer primary key autoincrement, " +
                "number text not null, timestamp integer, blockedrule  text, " +
                "status integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Runs for an upgrade from exactly version 2 to version 3 or later.
        if (oldVersion == 2 && newVersion >= 3) {
            try {
                // Rows of type 11 become type 10. A failure here is only printed, so the
                // description column step below still runs.
                db.execSQL("Update rules set type = 10 where type = 11");
            } catch (SQLException e) {
                System.out.println("onUpgrade Error!");
            }
        }
        if (oldVersion < 4) {  // 仅当小于4时才添加description列
            try {
                // Fresh installs already get description from onCreate, so only older files reach
                // this step. Upgrading from 2 runs both steps; upgrading from 3 runs only this
                // one.
                db.execSQL("alter table rules add description text");
            } catch (SQLException e) {
                System.out.println("onUpgrade Error!");
            }
        }

    }

}
