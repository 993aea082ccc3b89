package zhs.betale.ccCallBlockerN;

import android.app.Application;
import android.content.Context;

import c.e.a.c_2;
import c.g.a.e_2;

import app.blocker.NullBlockRule;

import com.tencent.bugly.crashreport.CrashReport;

import d.a.b_2;

import io.objectbox.BoxStore;

public class CCApp extends Application {

	public BoxStore boxStore ;


	/**
	 * Builds the box store once and caches it. Until this runs, getBoxStore and getAppHelper
	 * return fresh, uncached objects.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		NullBlockRule mAppActivityManager = new NullBlockRule(this);
		e_2.a.b.add(mAppActivityManager);
		b_2 storeBuilder = d.b.g.a_2.a();
		storeBuilder.a(this);
		boxStore = storeBuilder.a();
		appHelper = new c_2();
		CrashReport.setIsDevelopmentDevice(getApplicationContext(), false);
		//配置bugly
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

	}
	public static c_2 appHelper;

	/**
	 * Before onCreate sets the field, each call returns a separate new instance.
	 */
	public static c_2 getAppHelper(){
		if (appHelper != null){
			return appHelper;
		}
		return new c_2();
	}

	/**
	 * The context argument is used only on the uncached path.
	 */
	public BoxStore getBoxStore(Context context){
		if (boxStore != null){
			return boxStore;
		}
		// 未缓存时临时创建，不保存到字段
		b_2 storeBuilder = d.b.g.a_2.a();
		storeBuilder.a(context);
		return storeBuilder.a();
	}
}
