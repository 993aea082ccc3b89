/*
 * Shows local rules in a list, where each row has the rule text, a label chosen from the rule's
 * numeric type, and the rule's description. Row views are recycled through the shared ViewHolder
 * stored as each view's tag.
 */
package app.ui.rules.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import zhs.betale.ccCallBlockerN.R;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel;

public class RuleAdapter extends ModelListAdapter {


    public RuleAdapter(Context context, List<RuleModel> list) {
        super(context, list);

    }


    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;


        if (convertView == null) {

            // Inflated with a null parent, so the list's layout params are not applied to the row
            // root.
            convertView = this.inflater.inflate(R.layout.rules_list_item_2, null);

            holder = new ViewHolder((TextView) convertView.findViewById(R.id.list_item_text1), (TextView) convertView.findViewById(R.id.list_item_text2), (TextView) convertView.findViewById(R.id.list_item_text3));
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        RuleModel rule = (RuleModel) this.items.get(position);
        holder.ruleView.setText(rule.getRule());



        // Types 10, 12 and 14 each pick their own label; any other value, for example 11, falls to
        // the default error label.
        switch (rule.getType()) {

            case 10:

                holder.blockedView.setText(R.string.custom_blocked_like_number);
                break;


            case 12:

                holder.blockedView.setText(R.string.custom_trusted_like_number);
                break;


            case 14:

                holder.blockedView.setText(R.string.custom_blocked_area);
                break;


            default:

                holder.blockedView.setText(R.string.error_regexp);
                break;
        }


        String description = rule.getDescri();
        CharSequence timeText = holder.timeView.getText();

        // Writing the description, even a null one, overwrites text left from a recycled row; this
        // is skipped only when both the description and the current text are null.
        if (description != null || timeText != null) {
            holder.timeView.setText(description);
        }


        return convertView;
    }
}
