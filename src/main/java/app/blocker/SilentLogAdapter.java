package app.blocker;

import com.orhanobut.logger.AndroidLogAdapter;
import zhs.betale.ccCallBlockerN.CCApp;

/**
 * Log adapter that lets no log line through. The app argument is ignored.
 */
public class SilentLogAdapter extends AndroidLogAdapter {

	public SilentLogAdapter(CCApp app) {
	}
	
	@Override
	public boolean isLoggable(int priority, String tag) {
		return false;
	}

}
