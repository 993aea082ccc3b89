/*
 * Tracks how far the blocked-phone list has scrolled by adding each vertical delta to the offset
 * stored on the activity. It then sets the activity's flag to whether that sum is at or above the
 * top.
 */
package ui.phone.listeners;

import androidx.recyclerview.widget.RecyclerView;

import zhs.betale.ccCallBlockerN.ui.phone.BlockedPhoneListView;

public class BlockedPhoneScrollListener extends RecyclerView.OnScrollListener {
    public final BlockedPhoneListView listView;

    public BlockedPhoneScrollListener(BlockedPhoneListView blockedPhoneListView) {
        listView = blockedPhoneListView;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Accumulate the vertical offset and report whether the list is back at the top
        BlockedPhoneListView.setScrollOffsetY(listView, BlockedPhoneListView.getScrollOffsetY(listView) + dy);
        // Example: scrolling down 40 then up 40 leaves an offset of 0, so the flag is true; a sum
        // below 0 also counts as the top.
        BlockedPhoneListView.setFlag(listView, BlockedPhoneListView.getScrollOffsetY(listView) <= 0);
    }
}
