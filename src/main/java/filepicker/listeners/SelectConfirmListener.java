/*
 * Confirm-button handler that returns the selected file's path under RESULT_PATH in the
 * selection's intent, marks the result OK and finishes the selection.
 */
package filepicker.listeners;

import android.app.ListActivity;
import android.view.View;

import zhs.betale.ccCallBlockerN.util.filesutils.FileSelection;

public class SelectConfirmListener implements View.OnClickListener {

    public final FileSelection selection;

    public SelectConfirmListener(FileSelection selection) {
        this.selection = selection;
    }

    @Override
    public void onClick(View v) {
        // With nothing selected, the click is ignored and the selection stays open.
        if (FileSelection.getSelectedFile(selection) != null) {
            System.out.println(FileSelection.getSelectedFile(selection).getPath());
            selection.getIntent().putExtra("RESULT_PATH", FileSelection.getSelectedFile(selection).getPath());
            selection.setResult(ListActivity.RESULT_OK, selection.getIntent());
            selection.finish();
        }
    }
}
