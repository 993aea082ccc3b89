/*
 * Adds, edits or deletes one call-blocking rule in the ObjectBox rule box. onCreate reads the
 * "Mode" extra (0 adds, 1 edits); in edit mode it fills the field and spinner from the
 * "inputEditText", "spinner" and "rowId" extras. Spinner positions 0, 1 and 2 stand for stored
 * rule types 10, 12 and 14. A save tap goes through SaveClickListener to saveRule, which filters
 * the text by type, checks area names against AreaCodeTable, and then inserts, overwrites or
 * removes a rule.
 */
package zhs.betale.ccCallBlockerN.ui.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.blocker.core.event.bus.RulesChangedEvent;

import ui.phone.listeners.PhoneEditAddCallback;
import ui.phone.listeners.PhoneEditCancelListener;
import ui.phone.listeners.PhoneEditDeleteListener;

import phone.location.AreaCodeTable;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

import org.greenrobot.eventbus.EventBus;

import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.R;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel_;

@SuppressLint("Instantiatable")
public class PhoneEditRules extends Activity {
	public EditText inputField;
	public TextView ruleTypeTip;
	public Spinner ruleTypeSpinner;
	/**
	 * 0 adds a rule and 1 edits the rule with id rowId; any other value makes a save tap store
	 * nothing.
	 */
	public int mode = 0;
	public String inputText = "";
	/**
	 * Id of the edited rule; it stays 0 when adding, and the delete branch of saveRule removes
	 * nothing for 0.
	 */
	public long rowId = 0;

	public Box<RuleModel> ruleBox;

	public static String getInputText(PhoneEditRules activity) {
		return activity.inputText;
	}

	public static long getRowId(PhoneEditRules activity) {
		return activity.rowId;
	}

	public static Box<RuleModel> getRuleBox(PhoneEditRules activity) {
		return activity.ruleBox;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.add_rule_dialog);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mode = bundle.getInt("Mode", 0);
		}
		ruleBox = ((CCApp)getApplication()).getBoxStore(getApplicationContext()).boxFor(RuleModel.class);
		inputField = (EditText) findViewById(R.id.inputTxtKeyWord);
		ruleTypeTip = (TextView) findViewById(R.id.lblRuleTypeTipe);
		ruleTypeSpinner = (Spinner) findViewById(R.id.spinRuleType);
		ruleTypeSpinner
				.setOnItemSelectedListener(new RuleTypeSelectedListener());
		Button edit_btn_ok = (Button) findViewById(R.id.edit_btn_ok);
		edit_btn_ok.setOnClickListener(new SaveClickListener());
		Button edit_btn_cancel = (Button) findViewById(R.id.edit_btn_cancel);
		edit_btn_cancel.setOnClickListener(new PhoneEditCancelListener(this));
		if (mode == 1) {
			// Stays 0 when no extras arrived; 0 matches no case below, so the field and spinner
			// stay as they are, but the delete listener still receives it.
			int _spinnerValue = 0;
			if (bundle != null) {
				inputText = bundle.getString("inputEditText");
				_spinnerValue = bundle.getInt("spinner");
				rowId = bundle.getLong("rowId");
			}
			Button edit_btn_del = (Button) findViewById(R.id.edit_btn_del);
			edit_btn_del.setVisibility(View.VISIBLE);
			edit_btn_del.setOnClickListener(new PhoneEditDeleteListener(this,_spinnerValue));
			
			// Maps the stored type back to its spinner position, the reverse of
			// SaveClickListener's mapping; for example, a rule stored as type 12 selects position
			// 1.
			switch (_spinnerValue) {
			case 10:
				inputField.setText(inputText);
				ruleTypeSpinner.setSelection(0);
				break;
			case 12:
				inputField.setText(inputText);
				ruleTypeSpinner.setSelection(1);
				break;
			case 14:
				inputField.setText(inputText);
				ruleTypeSpinner.setSelection(2);
				break;
			}		
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	private class RuleTypeSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			switch (arg2) {
			case 0:
				ruleTypeTip.setText(R.string.custom_blocked_like_number_tips);
				break;
			case 1:
				ruleTypeTip.setText(R.string.custom_trusted_like_number_tips);
				break;
			case 2:
				ruleTypeTip.setText(R.string.custom_blocked_area_tips);
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	
	private class SaveClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Disabling the button stops a second tap from saving again before finish takes
			// effect.
			v.setEnabled(false);
			Spinner ruleType = ruleTypeSpinner;
			int rule_type = ruleType.getSelectedItemPosition();
			// Position 0 becomes type 10, 1 becomes 12 and 2 becomes 14; any other position passes
			// through unchanged.
			switch (rule_type) {
			case 0:
				rule_type = 10;
				break;
			case 1:
				rule_type = 12;
				break;
			case 2:
				rule_type = 14;
				break;
			}
			switch (mode) {
			case 0:
				saveRule(rule_type,0);
				break;
			case 1:
				saveRule(rule_type,1);
				break;
			}
			// Runs even when saveRule returned early on an unknown area name, so the screen closes
			// with result code 0 either way.
			setResult(0);
			finish();
		}
	}
	
	/**
	 * editmode 0 inserts unless the same text and type already exist; editmode 1 overwrites the
	 * rule with id rowId; text that is blank after filtering deletes instead.
	 */
	public final void saveRule(int rule_type, int editmode) {
		switch (rule_type) {
		case 10:
		case 12:
			// Number patterns keep only digits and the wildcards ? and *, so "138-1234 ?" becomes
			// "1381234?".
			inputText = inputField.getText().toString().replaceAll("[^\\d?*]","");
			break;
		case 14:
			// Area rules drop digits, whitespace and the two listed characters, which leaves just
			// the name to compare with the province list.
			inputText = inputField.getText().toString().replaceAll("[\\d\\s省市]", "");
			break;
		}
		
		RuleModel rule = new RuleModel(inputText.toLowerCase(),rule_type);
		if (rule_type==14) {
			boolean exist = false;
			for (String name:AreaCodeTable.provinceNames) {
				if (rule.getRule().equals(name)) {
					exist = true;
					break;
				}
			}
			if (!exist) {
				Toast.makeText(getApplication(), "归属地没找到，请参考帮助的名称", Toast.LENGTH_LONG).show();
				return;
			}
		}
		boolean existed = false;
		
		if (!inputText.isEmpty()) {
			PhoneEditAddCallback callback = new PhoneEditAddCallback(this);
			try {
				if (editmode == 0) {
					QueryBuilder<RuleModel> _qb = ruleBox.query();
					// The duplicate check compares text case-insensitively and type exactly; the
					// new rule is stored only when the count is zero.
					_qb.equal(RuleModel_.rule, inputText.toLowerCase(), QueryBuilder.StringOrder.CASE_INSENSITIVE);
		            _qb.and();
		            _qb.equal(RuleModel_.type, rule.getType());
					if (_qb.build().count() > 0) {
						existed = true;
					}
					else {
						ruleBox.put(rule);
					}
				}
				else if (editmode == 1) {
					// A fresh model that carries rowId makes put overwrite the existing entry
					// rather than add one.
					RuleModel _rule = new RuleModel(rule.getRule(), rule.getType());
					_rule.setId(rowId);
					ruleBox.put(_rule);
				}
			} catch (Exception e) {
		    	e.printStackTrace();
			}
			finally {
				// Runs in finally, so the callback fires even after a storage exception; existed
				// stays false in edit mode and whenever nothing duplicate was found.
				callback.onResult(existed,null);
			}
		}
		else {
			// An empty input removes the edited rule; without one (rowId 0) nothing is removed
			rule.setId(rowId);
			if (rowId != 0) ruleBox.remove(rule);
			// The delete path posts the change event here, so subscribers such as the rule list
			// reload.
			EventBus.getDefault().post(new RulesChangedEvent());
		}
	}
}
