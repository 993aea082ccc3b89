/*
 * Lists every NetRule in the ObjectBox store, hides the add button and passes the search button to
 * NetRuleSearchButtonListener. Tapping a rule opens PhoneEditRules preloaded with that rule's
 * text. The list reloads on each resume and on each OfflineImportFinished event. Static accessors
 * give listener classes the store and the adapter.
 */
package zhs.betale.ccCallBlockerN.ui.phone;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.blocker.legacy.stub.OfflineImportFinished;
import ui.phone.listeners.NetRuleSearchButtonListener;
import app.ui.legacy.LegacyBaseEntry;
import app.ui.rules.adapter.NetRuleAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.objectbox.BoxStore;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.R;
import zhs.betale.ccCallBlockerN.liteorm.model.NetRule;

public class NetRulesListView extends LegacyBaseEntry {

    public ListView listView;
    public NetRuleAdapter adapter;
    public BoxStore boxStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.rules_list_view);
        listView = findViewById(android.R.id.list);
        TextView emptyView = findViewById(android.R.id.empty);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new RuleClickListener());

        Application mCCApp = getApplication();
        Context ctx = getApplicationContext();
        // The store must be set before loadRules, which reads it to fill the adapter.
        boxStore = ((CCApp) mCCApp).getBoxStore(ctx);
        adapter = new NetRuleAdapter(getApplicationContext(), loadRules());
        listView.setAdapter(adapter);

        ImageButton addBtn = findViewById(R.id.btn_add_rule);
        // The add button is hidden here; new rules come only through the editor or the search
        // button.
        addBtn.setVisibility(View.GONE);

        ImageButton netSearchButton = findViewById(R.id.btn_search_rule);
        netSearchButton.setOnClickListener((new NetRuleSearchButtonListener(this)));

        EventBus.getDefault().register(this);

        super.onCreate(savedInstanceState);
    }

    public static BoxStore getBoxStore(NetRulesListView view) {
        return view.boxStore;
    }

    public static NetRuleAdapter getAdapter(NetRulesListView view) {
        return view.adapter;
    }

    public final List<NetRule> loadRules() {
        return boxStore.boxFor(NetRule.class).getAll();
    }

    @Override
    public void onDestroy() {
        // The adapter is detached before the references are dropped. Unregistering from EventBus
        // then stops import events from reaching reloadRules, which needs the adapter.
        listView.setAdapter(null);
        listView = null;
        adapter = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private class RuleClickListener implements AdapterView.OnItemClickListener {


        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
            // Go to rule editor
            NetRule rule = (NetRule) adapter.items.get(position);
            // Opens the editor with request code 1, preloaded with the rule text. A NetRule's id
            // belongs to another table, so no rowId is passed and the editor adds a new rule.
            Intent intent = new Intent(getApplicationContext(),
                    PhoneEditRules.class);
            Bundle b = new Bundle();
            b.putString("inputEditText", rule.getRule());
            b.putInt("spinner", 12);
            b.putInt("Mode", 1);
            intent.putExtras(b);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * MAIN mode delivers on the main thread, directly when posted from it, so the adapter's list
     * is changed only there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshRules(OfflineImportFinished event) {
        reloadRules();
    }

    public final void reloadRules() {
        List list = boxStore.boxFor(NetRule.class).getAll();
        adapter.items.clear();
        // The fresh getAll result becomes the adapter's list; notifyDataSetChanged then makes the
        // ListView redraw from it.
        adapter.items = list;
        adapter.notifyDataSetChanged();
        Log.d("ccblocker", "refreshNetRulesListView");
    }

    @Override
    public void onResume() {
        // Reloading on resume shows rules that changed while the screen was hidden, such as after
        // returning from the editor.
        reloadRules();
        super.onResume();
    }
}
