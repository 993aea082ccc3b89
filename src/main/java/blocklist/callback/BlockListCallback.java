package blocklist.callback;

import java.util.List;

import zhs.betale.ccCallBlockerN.liteorm.model.BlockedPhoneModel;

/**
 * Receives the block-list load result and whether it succeeded.
 */
public interface BlockListCallback {
    void onResult(boolean success, List<BlockedPhoneModel> blockedPhoneModels);
}
