/*
 * Builds the ObjectBox store and a shared TaskExecutor at startup, and registers the log adapter
 * and crash reporting; static and instance getters hand these out to other components.
 */
package zhs.betale.ccCallBlockerN;

import android.app.Application;
import android.content.Context;

import com.orhanobut.logger.Logger;

import common.exec.pool.TaskExecutor;

import app.blocker.SilentLogAdapter;

import com.tencent.bugly.crashreport.CrashReport;

import io.objectbox.BoxStoreBuilder;

import io.objectbox.BoxStore;
import zhs.betale.ccCallBlockerN.liteorm.model.MyObjectBox;

public class CCApp extends Application {

	public BoxStore boxStore ;


	@Override
	public void onCreate() {
		super.onCreate();
		Logger.addLogAdapter(new SilentLogAdapter(this));
		BoxStoreBuilder storeBuilder = MyObjectBox.builder();
		storeBuilder.androidContext(this);
		boxStore = storeBuilder.build();
		// Assigned to the static field, so getAppHelper returns this shared instance only after
		// onCreate has run.
		appHelper = new TaskExecutor();
		CrashReport.setIsDevelopmentDevice(getApplicationContext(), false);
		//配置bugly
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

	}
	public static TaskExecutor appHelper;

	public static TaskExecutor getAppHelper(){
		if (appHelper != null){
			return appHelper;
		}
		// Before onCreate, each call returns a fresh executor that is not stored.
		return new TaskExecutor();
	}

	public static TaskExecutor getExecutor(){
		return getAppHelper();
	}

	public BoxStore getDatabase(Context context){
		return getBoxStore(context);
	}

	public BoxStore getBoxStore(Context context){
		if (boxStore != null){
			return boxStore;
		}
		// 未缓存时临时创建，不保存到字段
		BoxStoreBuilder storeBuilder = MyObjectBox.builder();
		storeBuilder.androidContext(context);
		return storeBuilder.build();
	}
}
