/*
 * Lists the device call log, newest first, showing each entry's number and name. The cursor is
 * queried in onCreate only when the permission check passes. It is given to a SimpleCursorAdapter
 * and kept in a field so onDestroy can close it.
 */
package app.ui.calls;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import app.blocker.permission.PermissionUtils;

public class CallLogActivity extends ListActivity {
    public Cursor cursor;
    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.listView = getListView();

        // Stays null when permissions are missing or the query throws; the adapter then shows no
        // rows.
        Cursor cursor = null;
        ContentResolver cr = getContentResolver();
        try {
            if (PermissionUtils.checkPermissions(getApplicationContext())) {
                // CursorAdapter requires the _id column to be present; rows are sorted by date,
                // newest first.
                cursor = cr.query(CallLog.Calls.CONTENT_URI, new String[]{"_id", "number", "name", "type", "date"}, null, null, "date DESC");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.cursor = cursor;

        SimpleCursorAdapter adapter;
        // Both branches build an identical adapter, so the SDK check does not change behaviour.
        if (Build.VERSION.SDK_INT < 11) {
            // The number and name columns map, in order, onto the two text views of the two-line
            // item layout.
            adapter = new SimpleCursorAdapter(this.listView.getContext(), 17367044, this.cursor, new String[]{"number", "name"}, new int[]{16908308, 16908309}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        } else {
            // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch the cursor for content
            // changes so the list can refresh.
            adapter = new SimpleCursorAdapter(this.listView.getContext(), 17367044, this.cursor, new String[]{"number", "name"}, new int[]{16908308, 16908309}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        }

        listView.setAdapter(adapter);
    }


    @Override
    public void onDestroy() {
        // The cursor is null when it was never queried, so it is checked before closing.
        if (this.cursor != null) {
            this.cursor.close();
        }
        super.onDestroy();
    }
}
