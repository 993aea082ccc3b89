/*
 * Dialog button listener that accepts a FileSelection but neither keeps it nor does anything on
 * click.
 */
package filepicker.listeners;

import android.content.DialogInterface;

import zhs.betale.ccCallBlockerN.util.filesutils.FileSelection;

public class EmptyDialogListener implements DialogInterface.OnClickListener {

	public EmptyDialogListener(FileSelection selection) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
