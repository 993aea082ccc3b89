/*
 * Binds each blocked-call record to a card row with four texts. The first is a contact name, or
 * the stored number when no contact matches. The others are the rule that blocked the call, its
 * formatted time and the card id.
 */
package zhs.betale.ccCallBlockerN.ui.adapter;

import android.content.Context;

import app.blocker.db.ContactUtils;
import app.update.NotificationHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import zhs.betale.ccCallBlockerN.R;
import zhs.betale.ccCallBlockerN.liteorm.model.BlockedPhoneModel;

public class BlockedPhoneAdapter extends BaseQuickAdapter<BlockedPhoneModel, BaseViewHolder> {
    public Context mContext;

    public BlockedPhoneAdapter(int layoutResId, List<BlockedPhoneModel> data, Context mContext) {
        super(layoutResId, data);
        this.mContext = mContext;
    }

    @Override
    public void convert(BaseViewHolder helper, BlockedPhoneModel item) {
        String strippedNumber = NotificationHelper.stripCountryCode(item.getNumber());
            // The contact lookup runs once per row bind and uses the number without its country
            // code.
            String name = ContactUtils.findContactName(mContext, strippedNumber);
           // The fallback shows the stored number, not the stripped one, so a row with no matching
           // contact keeps any country code.
           String show_name = (name == null) ? item.getNumber() : name;
        helper.setText(R.id.Recy_item_text1, show_name);
        helper.setText(R.id.Recy_item_text2, item.getBlockedrule());
        helper.setText(R.id.Recy_item_text3, NotificationHelper.formatTime(mContext, item.getTimestamp(),true));
        helper.setText(R.id.Recy_item_text4, item.getCardId());
    }
}
