/*
 * Hands a dial request on to another installed dialer. It resolves an ACTION_DIAL intent carrying
 * the incoming data, picks the first activity whose package is not this app, and finishes without
 * showing anything.
 */
package zhs.betale.ccCallBlockerN;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import app.update.NotificationHelper;

import java.util.List;

public class CCDialer extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = this.getIntent();
		
		Intent dialIntent = new Intent(Intent.ACTION_DIAL);
		dialIntent.setData(intent.getData());
		
		
		PackageManager pm = this.getPackageManager();
		List<ResolveInfo> infos = pm.queryIntentActivities(dialIntent, 0);
		
		String curPkgName = this.getPackageName();
		String defaultDialer = null;

		// The first package other than this app, in resolution order, wins; this app's own dial
		// activity is skipped.
		for(ResolveInfo info : infos) {
			if(!curPkgName.equals(info.activityInfo.packageName)) {
				defaultDialer = info.activityInfo.packageName;
				break;
			}
		}
		
		for(int i = 0; i < infos.size(); i++) {
			ResolveInfo info = infos.get(i);
			if(!curPkgName.equals(info.activityInfo.packageName)) {
				defaultDialer = info.activityInfo.packageName;
				break;
			}
		}

		// With no other dialer installed, a notification is shown instead of dialling.
		if (defaultDialer == null) {
			NotificationHelper.showNotification(getApplicationContext(),"CC来电拦截","请安装其他电话应用");
		} else {
			dialIntent.setPackage(defaultDialer);
			startActivity(dialIntent);
		}
		
		super.onCreate(savedInstanceState);
		
		finish();
	}
}
