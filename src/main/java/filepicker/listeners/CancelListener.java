/*
 * Click handler that ends the given FileSelection by calling its finish, setting no result of its
 * own.
 */
package filepicker.listeners;

import android.view.View;

import zhs.betale.ccCallBlockerN.util.filesutils.FileSelection;

public class CancelListener implements View.OnClickListener {
	public final FileSelection selection;

	public CancelListener(FileSelection selection) {
		this.selection = selection;
	}

	@Override
	public void onClick(View v) {
		selection.finish();
	}
}
