/*
 * Exports all stored rules to a JSON file and imports them back, replacing the whole rule box.
 * onCreate asks for storage permission, and a denial closes the screen. Tapping export shows a
 * dialog with a suggested path; filePath must be set before exportRules runs, because that is
 * where it writes. Tapping import opens FileSelection, and the RESULT_PATH it returns is handed to
 * ImportTask. Both AsyncTasks do their file work on a background thread, report in onPostExecute,
 * and share the one progress dialog made in onCreate.
 */
package zhs.betale.ccCallBlockerN.ui.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.format.Time;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import pub.devrel.easypermissions.EasyPermissions;

import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks;

import app.blocker.permission.PermissionUtils;

import app.ui.listener.RuleListType;
import app.ui.listener.ExportRulesClickListener;

import app.blocker.core.util.storage.StorageHelper;

import io.objectbox.Box;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.R;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel;
import zhs.betale.ccCallBlockerN.util.filesutils.FileSelection;

public class AdvancedSettings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener,PermissionCallbacks {
	/**
	 * The file that exportRules writes to, set from outside through setFilePath.
	 */
	public String filePath;
	public ProgressDialog dialog;
	public EditText editText;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestStoragePermission();
		addPreferencesFromResource(R.xml.advancedsettings);
		createProgressDialog(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding the result lets EasyPermissions call onPermissionsGranted or
		// onPermissionsDenied for this request.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	public void requestStoragePermission() {

		// Nothing is requested when write access is already held.
		if (!EasyPermissions.hasPermissions(getApplicationContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
			EasyPermissions.requestPermissions(this, "导出导入规则需要储存空间权限", 11023,
					PermissionUtils.getExtendedPermissions());
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		Toast.makeText(getApplication(), "请授权CC来电拦截相关权限", Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			final Preference preference) {
		if (preference.getKey().equals("ex_import_btn_export")) {
			StorageHelper.context = preference.getContext();
			final String _path = StorageHelper.getStoragePath(10240L);
			@SuppressWarnings("deprecation")
			Time t = new Time();
			t.setToNow();
			editText = new EditText(preference.getContext());
			// The suggested name is the storage path plus a local timestamp of the form
			// yyyyMMdd-HHmmss and ".json"; the user can edit it before confirming.
			editText.setText(
					new StringBuilder().append(_path).append(File.separator).append(t.format("%Y%m%d-%H%M%S")).append(".json").toString());
			new AlertDialog.Builder(preference.getContext())
					.setTitle(getString(R.string.btn_export))
					.setView(editText)
					.setPositiveButton(getString(R.string.btn_ok),
							new ExportRulesClickListener(this))
					.setNegativeButton(getString(R.string.btn_cancle), null)
					.show();
		} else if (preference.getKey().equals("ex_import_btn_import")) {
			StorageHelper.context = preference.getContext();
			Intent intent = new Intent(getBaseContext(), FileSelection.class);
			// FileSelection starts browsing at the storage path, and the file the user picks comes
			// back in onActivityResult.
			intent.putExtra("START_PATH",StorageHelper.getStoragePath(1024L));
			startActivityForResult(intent, 0);
		}

		// Both keys, like every other preference, also fall through to the superclass handler.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * These static helpers take the activity as an argument and give code outside the class access
	 * to the dialog's field and to the export target.
	 */
	public static EditText getInputField(AdvancedSettings settings) {
		return settings.editText;
	}

	public static void setFilePath(AdvancedSettings settings, String filePath) {
		settings.filePath = filePath;
	}

	public class ExportTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		public void onPreExecute() {
			// dialog is made by createProgressDialog in onCreate, so a task can only run after
			// that.
			dialog.show();
			super.onPreExecute();
		}

		@Override
		public void onPostExecute(Boolean result) {
			if (dialog.isShowing())
				dialog.dismiss();
			// A successful export shows nothing; only a false result shows a toast.
			if (!result)
				Toast.makeText(getApplicationContext(), "导出失败", Toast.LENGTH_LONG).show();
			super.onPostExecute(result);
		}

		@Override
		public Boolean doInBackground(Void... arg0) {
			return exportRules(AdvancedSettings.this);
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class ImportTask extends AsyncTask<String, Void, Boolean> {

		@Override
		public void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		public void onPostExecute(Boolean result) {
			if (dialog.isShowing())
				dialog.dismiss();
			Toast.makeText(getApplicationContext(), result ? "导入完成" : "导入失败", Toast.LENGTH_LONG).show();
			super.onPostExecute(result);
		}

		@Override
		public Boolean doInBackground(String... filepath) {
			return loadRulesFromFile(filepath[0]);
		}
	}

	/**
	 * Uses the spinner style and cannot be cancelled, so the user cannot dismiss it while a task
	 * is still running.
	 */
	public void createProgressDialog(Context c) {
		dialog = new ProgressDialog(c);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("请稍候...");
		dialog.setCancelable(false);
	}

	@SuppressWarnings("deprecation")
	@Override
	public synchronized void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Any request code is accepted; only RESULT_OK starts an import, and a cancelled pick does
		// nothing.
		if (resultCode == Activity.RESULT_OK) {
			new ImportTask().execute(data.getStringExtra("RESULT_PATH"));
			return;
		}
	}
	
	public static boolean exportRules(AdvancedSettings settings) {
		final Box<RuleModel> ruleBox = ((CCApp)settings.getApplication()).getBoxStore(settings.getApplicationContext()).boxFor(RuleModel.class);
        List<RuleModel> list = ruleBox.getAll();
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setPrettyPrinting();
		// Export and import build Gson the same way, so the version filter treats fields alike in
		// both directions.
		gsonBuilder.setVersion(1.0);
		Gson gson = gsonBuilder.create();

		// An empty box is written as an empty JSON array.
		String content = gson.toJson(list); 
		BufferedWriter bw = null;
		boolean written = false;
		try {
			bw = new BufferedWriter(new FileWriter(settings.filePath));
			bw.write(content);
			written = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// A failed write is logged and reported to the caller; a partly written file can remain.
			if (bw != null){
				try {
					bw.flush();
					bw.close();
				} catch (IOException e) {
					// If the flush or close fails, buffered text may not have reached the file, so
					// the result turns false.
					written = false;
					e.printStackTrace();
				}
			}
		}
		return written;
	}
	
	public final boolean loadRulesFromFile(String filePath) {
		StringBuilder srcText = new StringBuilder();
		String temp = "";
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader(filePath);
			br = new BufferedReader(fr);
			// readLine drops line breaks, so the lines are joined without them; JSON parsing is
			// unaffected because line breaks there only separate tokens.
			while ((temp = br.readLine()) != null) {
				srcText.append(temp);
			}
		} catch (IOException e) {
			// Nothing is imported from a file that could not be read to its end.
			e.printStackTrace();
			return false;
		} finally {
			if (br != null)
				try {
					br.close();
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setPrettyPrinting();
		gsonBuilder.setVersion(1.0);
		Gson gson = gsonBuilder.create();
		
		try {
    		Type type = new RuleListType(this).getType();
			// The whole file is parsed before the box is touched. A parse error jumps to the catch
			// and leaves the stored rules untouched, and so does an empty file, which parses to null.
			List<RuleModel> importRules = gson.fromJson(srcText.toString(), type);
			if (importRules == null) return false;
			final Box<RuleModel> ruleBox = ((CCApp)getApplication()).getBoxStore(getApplicationContext()).boxFor(RuleModel.class);
			// The import replaces the stored rules rather than merging with them: every rule is
			// removed first, then the parsed list is stored.
			ruleBox.removeAll();
			ruleBox.put(importRules);
			return true;
		} catch (Exception err) {
			err.printStackTrace();
		}
		return false;
	}
}
