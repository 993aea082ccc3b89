/*
 * The screen is built in code: a row with the select and cancel buttons above a list. The files
 * list and the adapter's names share positions, so a tapped row maps straight back to its File.
 * selectedFile keeps the pick until the select listener acts, and getSelectedFile exposes it to
 * code outside the class.
 */
package zhs.betale.ccCallBlockerN.util.filesutils;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import filepicker.listeners.CancelListener;
import filepicker.listeners.EmptyDialogListener;
import filepicker.listeners.SelectConfirmListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zhs.betale.ccCallBlockerN.R;

/**
 * File picker. It opens on the "START_PATH" extra; tapping a folder opens it, tapping a file
 * selects it, and the select button returns its path under "RESULT_PATH".
 */
public class FileSelection extends ListActivity {
	/**
	 * Null until a file row is tapped, and reset each time a folder is shown, so a pick never
	 * carries over to another folder.
	 */
	public File selectedFile;
	/**
	 * Index i holds the File shown in row i; when there is a parent, it is at index 0.
	 */
	public List<File> files = new ArrayList<>();
	public Button selectButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout buttons = new LinearLayout(this);
		selectButton = new Button(this);
		selectButton.setText(R.string.btn_ok);
		selectButton.setOnClickListener(new SelectConfirmListener(this));
		Button cancelButton = new Button(this);
		cancelButton.setText(R.string.btn_cancle);
		cancelButton.setOnClickListener(new CancelListener(this));
		buttons.addView(selectButton);
		buttons.addView(cancelButton);
		root.addView(buttons);
		ListView list = new ListView(this);
		// ListActivity finds its list by this id; without it, setting the content fails.
		list.setId(android.R.id.list);
		// Height 0 with weight 1 gives the list all the space below the button row.
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);
		// The caller must pass START_PATH: new File(null) throws NullPointerException.
		showDir(new File(getIntent().getStringExtra("START_PATH")));
	}

	/**
	 * Lists the folder, with its parent first as "../". The selection is cleared.
	 */
	public void showDir(File dir) {
		selectedFile = null;
		setTitle(dir.getPath());
		files.clear();
		List<String> names = new ArrayList<>();
		// A root folder has no parent and so gets no "../" row.
		if (dir.getParentFile() != null) {
			files.add(dir.getParentFile());
			names.add("../");
		}
		// listFiles returns null for an unreadable folder; the list then holds only "../".
		File[] children = dir.listFiles();
		if (children != null) {
			// Files sort by path, so folders and files are mixed and case-sensitive: "B.txt" comes
			// before "a/".
			Arrays.sort(children);
			for (File f : children) {
				files.add(f);
				names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
			}
		}
		setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		File file = files.get(position);
		// Tapping a file only records it; the list and title stay unchanged.
		if (!file.isDirectory()) {
			selectedFile = file;
		} else if (file.canRead()) {
			showDir(file);
		} else {
			new AlertDialog.Builder(this)
					.setTitle("[" + file.getName() + "] " + getString(R.string.file_selection_cant_read))
					.setPositiveButton(R.string.btn_ok, new EmptyDialogListener(this))
					.show();
		}
	}

	public static File getSelectedFile(FileSelection selection) {
		return selection.selectedFile;
	}
}
