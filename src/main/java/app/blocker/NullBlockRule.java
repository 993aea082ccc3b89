package app.blocker;

import common.support.core.BlockRule;
import zhs.betale.ccCallBlockerN.CCApp;

/**
 * Rule that never blocks any call. The app argument is ignored.
 */
public class NullBlockRule extends BlockRule {

	public NullBlockRule(CCApp app) {
	}
	
	@Override
	public boolean isBlocked(int callType, String strippedNumber) {
		return false;
	}

}
