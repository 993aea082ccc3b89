/*
 * Base list adapter for the rule screens. It holds an inflater and the item list and counts rows
 * from that list, while subclasses supply getItem and getView and reuse row views through
 * ViewHolder.
 */
package app.ui.rules.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public abstract class ModelListAdapter extends BaseAdapter {
    public LayoutInflater inflater;

    public List<?> items;

    public ModelListAdapter(Context context, List<?> list) {

        this.inflater = LayoutInflater.from(context);

        this.items = list;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }


    @Override
    public long getItemId(int position) {

        // Uses indexOf, so the id is the first position holding an equal item: if positions 1 and
        // 3 hold equal items, both get id 1, and each call scans the list.
        return items.indexOf(getItem(position));
    }


    /**
     * Holds the three text views of one row so recycled rows skip repeated findViewById calls.
     */
    protected static class ViewHolder {
        public TextView blockedView;
        public TextView ruleView;
        public TextView timeView;

        public ViewHolder(TextView ruleView, TextView blockedView, TextView timeView) {

            this.ruleView = ruleView;

            this.blockedView = blockedView;

            this.timeView = timeView;
        }
    }
}
