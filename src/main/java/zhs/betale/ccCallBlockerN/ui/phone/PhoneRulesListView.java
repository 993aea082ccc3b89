/*
 * Lists every stored rule sorted by type and opens PhoneEditRules in edit mode for a tapped row.
 * The list is reloaded from the box on each resume and whenever a RulesChangedEvent arrives on the
 * main thread. The EventBus registration made in onCreate is undone in onDestroy.
 */
package zhs.betale.ccCallBlockerN.ui.phone;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.blocker.core.event.bus.RulesChangedEvent;

import app.ui.rules.adapter.RuleAdapter;

import ui.phone.listeners.PhoneRulesAddButtonListener;
import ui.phone.listeners.PhoneRulesSearchButtonListener;

import app.ui.legacy.LegacyBaseEntry;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.R;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel_;

public class PhoneRulesListView extends LegacyBaseEntry {
	public RuleAdapter adapter;
	public ListView listView;
	
    public Box<RuleModel> ruleBox;
    
    public static Box<RuleModel> getRuleBox(PhoneRulesListView view) {
        return view.ruleBox;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.rules_list_view);
		listView = (ListView) findViewById(android.R.id.list);
		TextView empty = (TextView) findViewById(android.R.id.empty);
		listView.setEmptyView(empty);
		listView.setOnItemClickListener(new RuleItemClickListener());

		ruleBox = ((CCApp)getApplication()).getBoxStore(getApplicationContext()).boxFor(RuleModel.class);
        // The adapter starts with this first query; onResume then reloads the list once more
        // during startup.
        adapter = new RuleAdapter(getApplicationContext(),queryRules());

        listView.setAdapter(adapter);
        ImageButton addBtn = (ImageButton) findViewById(R.id.btn_add_rule);
		addBtn.setOnClickListener(new PhoneRulesAddButtonListener(this));
		ImageButton searchBtn = (ImageButton) findViewById(R.id.btn_search_rule);
		searchBtn.setOnClickListener(new PhoneRulesSearchButtonListener(this));
		EventBus.getDefault().register(this);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		listView.setAdapter(null);
		listView = null;
		adapter = null;
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		ruleBox = ((CCApp)getApplication()).getBoxStore(getApplicationContext()).boxFor(RuleModel.class);
		refreshRulesListView();
		super.onResume();
	}
	
    public final void refreshRulesListView() {
    	List<RuleModel> rules = queryRules();
    	// clear empties the old list object before the adapter's reference is replaced by the new
    	// query result.
    	adapter.items.clear();
    	adapter.items = rules;
    	adapter.notifyDataSetChanged();
        Log.d("ccblocker","refreshRulesListView");
    }
    
    public final List<RuleModel> queryRules() {
        QueryBuilder<RuleModel> qb = ruleBox.query();
		// Rows come back in ascending type order, so types 10, 12 and 14 appear in that sequence.
		qb.order(RuleModel_.type);
		return qb.build().find();
    }
	
	/**
	 * Delivered on the main thread, so the adapter is only touched there, whichever thread posted
	 * the event.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)  
	public void refreshRules(RulesChangedEvent event) {  
		refreshRulesListView();
	} 
	
	private class RuleItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes adapter.items, which holds the rows in the order they are shown.
			RuleModel rule = (RuleModel) adapter.items.get(position);
			Intent intent = new Intent(getApplicationContext(), PhoneEditRules.class);
			Bundle bundle = new Bundle();
			// These extras match what PhoneEditRules reads in edit mode: text, type, id and Mode
			// 1.
			bundle.putString("inputEditText", rule.getRule());
			bundle.putInt("spinner", rule.getType());
			bundle.putLong("rowId", rule.getId());
			bundle.putInt("Mode", 1);
			intent.putExtras(bundle);
			// Returning here triggers onResume, which reloads the list with any change the editor
			// made.
			startActivityForResult(intent, 1);
		}
	}
}
