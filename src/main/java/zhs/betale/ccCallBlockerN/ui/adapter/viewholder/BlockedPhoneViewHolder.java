package zhs.betale.ccCallBlockerN.ui.adapter.viewholder;

import com.chad.library.adapter.base.BaseViewHolder;

public class BlockedPhoneViewHolder extends BaseViewHolder{

    /**
     * Passes no item view to the base holder.
     */
    protected BlockedPhoneViewHolder() {
        super(null);
    }
}
