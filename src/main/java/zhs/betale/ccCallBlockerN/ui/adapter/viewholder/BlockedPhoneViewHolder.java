package zhs.betale.ccCallBlockerN.ui.adapter.viewholder;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

public class BlockedPhoneViewHolder extends BaseViewHolder{

    /**
     * Passes the row's item view to the base holder.
     */
    protected BlockedPhoneViewHolder(View view) {
        super(view);
    }
}
