/*
 * Shows network rules in a list, one row per NetRule with its rule text, blocked rule and last
 * update time. A row is inflated from the net rule item layout when no view is recycled. Otherwise
 * the ViewHolder stored as the view's tag is reused.
 */
package app.ui.rules.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.update.NotificationHelper;

import java.util.List;

import zhs.betale.ccCallBlockerN.R;
import zhs.betale.ccCallBlockerN.liteorm.model.NetRule;

public class NetRuleAdapter extends ModelListAdapter {
    public NetRuleAdapter(Context context, List<NetRule> list) {
        super(context, list);
    }

    @Override
    public Object getItem(int position) {

        return this.items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        NetRuleAdapter.ViewHolder holder;


        if (convertView == null) {

            convertView = this.inflater.inflate(R.layout.net_rules_list_item, null);

            // The constructor order is rule, blocked, time, so text1 shows the rule, text2 the
            // blocked rule and text3 the time.
            holder = new NetRuleAdapter.ViewHolder((TextView) convertView.findViewById(R.id.list_item_text1), (TextView) convertView.findViewById(R.id.list_item_text2), (TextView) convertView.findViewById(R.id.list_item_text3));
            convertView.setTag(holder);

        } else {

            // A recycled view always carries the holder set in the branch above, so the tag cast
            // holds.
            holder = (NetRuleAdapter.ViewHolder) convertView.getTag();
        }

        NetRule rule = (NetRule) this.items.get(position);
        holder.ruleView.setText(rule.getRule());
        holder.blockedView.setText(rule.getBlockedrule());
        // lastupdate must hold epoch milliseconds as a string, such as the value QueryRuleListener
        // writes; a null or non-numeric value makes parseLong throw NumberFormatException.
        holder.timeView.setText(NotificationHelper.formatTime(convertView.getContext(), Long.parseLong(rule.getLastupdate()), false));


        return convertView;
    }
}
