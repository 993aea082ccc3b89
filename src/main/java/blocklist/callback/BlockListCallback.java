package blocklist.callback;

import java.util.List;

import zhs.betale.ccCallBlockerN.liteorm.model.BlockedPhoneModel;

/**
 * Receives whether the rule to add already existed. The list argument is always null.
 */
public interface BlockListCallback {
    void onResult(boolean exists, List<BlockedPhoneModel> blockedPhoneModels);
}
