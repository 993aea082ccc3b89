/*
 * Runs a foreground service that owns the shared call-blocking state in static fields: the
 * whitelist rules, the location lookup, the audio manager, the task executor and the call-state
 * listener. Other classes reach this state with no service reference. onCreate registers with
 * EventBus and goes foreground. onStartCommand reloads the rules and, on the first start of an
 * instance, attaches a fresh CallStateReceiver. Mute and unmute requests arrive as EventBus
 * events. onDestroy and onTaskRemoved both detach the listener, null the static state and
 * unregister.
 */
package app.blocker;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.blocker.event.UnmuteRingerEvent;
import app.blocker.event.MuteRingerEvent;
import app.blocker.event.BlockDelayEvent;
import phone.location.PhoneLocator;
import common.exec.pool.TaskExecutor;
import com.orhanobut.logger.Logger;
import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.R;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel_;

public class BlockerService extends Service {
	/**
	 * Set in onCreate and nulled on teardown; refreshRules dereferences it, so it needs a live
	 * instance.
	 */
	public static BlockerService instance;
	public static CallStateReceiver callListener;
	public static AudioManager audioManager;
	public static TaskExecutor executor;
	public static PhoneLocator lookupCache;
	public static String lastSavedNumber;

	public static boolean enabled = true;

	public static ArrayList<RuleModel> rules;
	/**
	 * Becomes true only in the first onStartCommand after creation, so isRunning stays false
	 * between onCreate and that call.
	 */
	public boolean started = false;
	
	/**
	 * Reloads the whitelist (type 12) rules that the call-state checks read.
	 */
	public static synchronized void refreshRules() {
		Logger.d("refreshServiceRules");
		// Queries every rule of type 12 and replaces the list reference wholesale, so a reader
		// still holding the old list sees a stable copy.
		rules = new ArrayList<>(((CCApp) instance.getApplication()).getBoxStore(instance).boxFor(RuleModel.class).query().equal(RuleModel_.type, 12).build().find());
	}

	/**
	 * Queues MuteRingerTask, which mutes the ring stream.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static void muteRinger() {
		// getExecutor returns a fresh executor after teardown, so the task still runs.
		getExecutor().execute(new MuteRingerTask());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Reset so that onStartCommand attaches the call-state listener once per service instance.
		started = false;
		instance = this;
		executor = new TaskExecutor();

		// Needed for the @Subscribe handlers below; both teardown paths unregister.
		EventBus.getDefault().register(this);

		if (!started) {
			// Newer systems get a blank notification; older ones post the custom one via a stub service
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
				Notification notify = new Notification();
				// The string resource id serves as the notification id, and the stub service posts
				// under the same id.
				startForeground(R.string.app_ver_summary, notify);
			} else {
				startForeground(R.string.app_ver_summary, buildForegroundNotification(this));
				startService(new Intent(getApplicationContext(), ForegroundStubService.class));
			}
		}


		lookupPhoneArea(getApplicationContext(), "13899990000");	//SYNC快速完成lookupCache初始化
	}

	@Override
	public void onDestroy() {
		try {
			// LISTEN_NONE stops call-state callbacks before the static reference is dropped.
			if (callListener != null) {
				final TelephonyManager telephonyManager
						= (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
				callListener = null;
			}
			Logger.d("CCBlockerService:onDestroy");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clearing instance makes isRunning false, and a null executor makes getExecutor hand out
		// new executors.
		started = false;
		rules = null;
		lookupCache = null;
		audioManager = null;
		instance = null;
		EventBus.getDefault().unregister(this);
		executor = null;
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		try {
			if (callListener != null) {
				final TelephonyManager telephonyManager
						= (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
				callListener = null;
			}
			Logger.d("CCBlockerService:onTaskRemoved");
		} catch (Exception e) {
			e.printStackTrace();
		}
		started = false;
		rules = null;
		lookupCache = null;
		audioManager = null;
		instance = null;
		EventBus.getDefault().unregister(this);
		executor = null;
		stopForeground(true);
		super.onTaskRemoved(rootIntent);
	}

	@Subscribe
	public void onUnmuteRingerEvent(UnmuteRingerEvent event) {
		// Fetched again from the event's context because teardown may have nulled the shared
		// manager.
		if (audioManager == null)
			audioManager = (AudioManager) event.context.getSystemService(Context.AUDIO_SERVICE);
		final int ringerMode = audioManager.getRingerMode();
		// Only in normal ringer mode; silent or vibrate mode leaves the ring stream alone.
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			// Blocks for 500 ms on the posting thread, since the subscription uses EventBus's
			// default posting thread mode.
			SystemClock.sleep(500);
			try {
				// Unmutes the ring stream with no flags, undoing MuteRingerTask.
				audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	public static class ForegroundStubService extends Service {
		// Only posts the custom foreground notification for BlockerService, then stops

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			super.onCreate();
			startForeground(R.string.app_ver_summary, buildForegroundNotification(this));
			// Stops right after posting; its onDestroy removes the notification again.
			stopSelf();
		}

		@Override
		public void onDestroy() {
			stopForeground(true);
			super.onDestroy();
		}
	}

	/**
	 * Builds a plain Notification by setting its public icon and contentView fields to the custom
	 * layout, with no builder.
	 */
	public static Notification buildForegroundNotification(Context context) {
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
		Notification mNotification = new Notification();
		mNotification.icon = R.drawable.ic_notify;
		mNotification.contentView = contentView;
		return mNotification;
	}

	public static String lookupPhoneArea(Context context, String number) {
		// The locator is created on first use and reused until teardown nulls it.
		if (lookupCache == null) {
			lookupCache = PhoneLocator.getInstance(context);
		}
		return lookupCache.getLocation(number);
	}

	// Runs in TelephonyManager (PhoneStateListener callback) thread
	public static void reset() {
	}
	
	public static ArrayList<RuleModel> getRules() {
		return rules;
	}

	public static boolean isRunning() {
		// True only once onStartCommand has set started on the live instance.
		return instance != null && instance.started;
	}

	public static TaskExecutor getExecutor() {
		// Reads the field once so that a teardown between the check and the return cannot turn the
		// result into null.
		TaskExecutor exe = executor;
		if (exe == null)
			return new TaskExecutor();
		return exe;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Runs on every start command, so each start picks up edited whitelist rules.
		refreshRules();

		if (!started) {
			started = true;
			// Detaches any listener still held before a new one is registered, so at most one
			// listener gets call-state changes.
			if (callListener != null) {
				final TelephonyManager telephonyManager
						= (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
				callListener = null;
			}
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			callListener = new CallStateReceiver((CCApp) getApplication(), getApplicationContext());
			final TelephonyManager telephonyManager
					= (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		// START_STICKY asks the system to recreate the service after it is killed; this method
		// never reads the intent, so a null intent is harmless.
		return Service.START_STICKY;
	}

	@Subscribe
	public void onMuteRingerEvent(MuteRingerEvent event) {
		// Delegates to muteRinger, so the muting runs on the executor and not on the posting
		// thread.
		BlockerService.muteRinger();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBlockDelayEvent(BlockDelayEvent event) {
	}

}
