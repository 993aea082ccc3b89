/*
 * Reports the outcome of a rule task started from the blocked-phone list as a short toast.
 * isExisted picks one of two messages, and the returned rule list is not read.
 */
package ui.phone.listeners;

import android.widget.Toast;

import java.util.List;

import blocklist.callback.BlockListCallback;
import zhs.betale.ccCallBlockerN.liteorm.model.BlockedPhoneModel;

public class BlockedPhoneRuleAddCallback implements BlockListCallback {
    public final BlockedPhoneItemClickListener listener;

    public BlockedPhoneRuleAddCallback(BlockedPhoneItemClickListener itemClickListener) {
        listener = itemClickListener;
    }

    @Override
    public void onResult(boolean isExisted, List<BlockedPhoneModel> ruleModels) {
        Toast.makeText(listener.owner.listView.getApplication(), isExisted ? "已存在相同规则" : "成功添加规则", Toast.LENGTH_SHORT).show();
    }
}
