/*
 * Exposes the blockedphone table of the blocker SQLite database through a content provider. A
 * UriMatcher splits URIs into the whole table and a single row addressed by numeric id. Query,
 * update and delete turn a row URI into an _id condition combined with the caller's selection, and
 * any unknown URI throws IllegalArgumentException. Writes close the database and then notify
 * observers of the given URI.
 */
package zhs.betale.ccCallBlockerN.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.blocker.db.BlockerDatabaseHelper;

public class CCCallProvider extends ContentProvider {
    /**
     * Table URI for clients; append /id to address one row.
     */
    public static final Uri CONTENT_URI=Uri.parse("content://zhs.betalee.cccallblocker.CCCallProvider/blockedphone");
    private static final int blockedphone=1;
    private static final int blockedphone_item=2;
    private static final String BLOCKPHONE_TABLE="blockedphone";

    private static final String[] PROJECTION={
            "_id","number","timestamp","blockedrule","status"
    };

    public BlockerDatabaseHelper dbHelper;

    public static final UriMatcher uriMatcher;
    static {
        uriMatcher=new UriMatcher(UriMatcher.NO_MATCH);
        // The # wildcard matches only a numeric path segment, so blockedphone/7 is an item while
        // blockedphone/abc matches nothing.
        uriMatcher.addURI("zhs.betalee.cccallblocker.CCCallProvider",BLOCKPHONE_TABLE,blockedphone);
        uriMatcher.addURI("zhs.betalee.cccallblocker.CCCallProvider",BLOCKPHONE_TABLE+"/#",blockedphone_item);
    }

    public CCCallProvider(){
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)){
            case blockedphone:
                break;
            case blockedphone_item:
                String itemId=String.valueOf(ContentUris.parseId(uri));
                // The id is ANDed with the caller's selection. For example, blockedphone/7 with
                // "status=1" becomes _id = 7 and (status=1), and without a selection only the id
                // applies. A table URI with a null selection deletes every row.
                selection="_id = "+itemId+(selection != null ? " and (" + selection + ")" : "");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int rows=db.delete(BLOCKPHONE_TABLE,selection,selectionArgs);
        // The database is closed after each write, and observers registered on this URI are told
        // to reload.
        db.close();
        getContext().getContentResolver().notifyChange(uri,null);
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        String mimeType;
        switch (uriMatcher.match(uri)){
            case blockedphone:
                mimeType="vnd.android.cursor.dir/"+BLOCKPHONE_TABLE;
                break;
            case blockedphone_item:
                mimeType="vnd.android.cursor.item/"+BLOCKPHONE_TABLE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return mimeType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Creation always reports success; the database is opened by each query or write.
        dbHelper=new BlockerDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        Cursor cursor=null;
        switch (uriMatcher.match(uri)){
            case blockedphone:
                // Whole-table queries return at most 500 rows, and the cursor is left open for the
                // caller to close.
                cursor=db.query(BLOCKPHONE_TABLE,projection,selection,selectionArgs,null,null,sortOrder,"500");
                break;
            case blockedphone_item:
                String itemId=String.valueOf(ContentUris.parseId(uri));
                selection="_id = "+itemId+(selection != null ? " and (" + selection + ")" : "");
                // Single-row queries have no row limit; the id condition narrows them.
                cursor=db.query(BLOCKPHONE_TABLE,projection,selection,selectionArgs,null,null,sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)){
            case blockedphone:
                break;
            case blockedphone_item:
                String itemId=String.valueOf(ContentUris.parseId(uri));
                // Same id-and-selection merge as delete; a table URI with a null selection updates
                // every row.
                selection="_id = "+itemId+(selection != null ? " and (" + selection + ")" : "");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int rows=db.update(BLOCKPHONE_TABLE,values,selection,selectionArgs);
        db.close();
        getContext().getContentResolver().notifyChange(uri,null);
        return rows;
    }

}
