package app.blocker;

import com.orhanobut.logger.AndroidLogAdapter;
import zhs.betale.ccCallBlockerN.CCApp;

/**
 * Log adapter that lets no log line through. The app argument is ignored.
 */
public class NullBlockRule extends AndroidLogAdapter {

	public NullBlockRule(CCApp app) {
	}
	
	@Override
	public boolean isLoggable(int callType, String strippedNumber) {
		return false;
	}

}
