/*
 * Builds the app's main preference screen from a resource and keeps two kinds of summaries
 * current: the start and end times, and the offline rule count with its last download time. Taps
 * on preference rows are routed to other activities, system intents, time-picker dialogs or a
 * rules download. onCreate inflates the preferences and registers the activity as a
 * shared-preference listener and an EventBus subscriber; onPostCreate fills the summaries, and
 * onDestroy undoes both registrations. The service_whitelist row fills a static IntentLauncher
 * list when needed, skips entries that do not resolve, and opens one guidance dialog per remaining
 * entry. Its listener is chosen by the entry's kind.
 */
package zhs.betale.ccCallBlockerN.ui.setting;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import common.outline.shared.helper.AppHelper;

import app.blocker.common.AppProtectClickListener;
import app.blocker.common.AutoLaunchClickListener;
import app.blocker.common.AutoStartAndBackgroundClickListener;
import app.blocker.common.AutoStartClickListener;
import app.blocker.common.BackgroundGpsClickListener;
import app.blocker.common.BackgroundRunClickListener;
import app.blocker.common.BatteryOptimizationClickListener;
import app.blocker.common.BatteryPageClickListener;
import app.blocker.BlockerService;
import app.blocker.common.HiddenModeClickListener;
import app.blocker.common.HighPowerClickListener;
import app.blocker.IntentLauncher;
import app.blocker.common.LockScreenCleanClickListener;
import app.blocker.common.ManagerAutoStartClickListener;
import app.blocker.common.PowerOptimizationClickListener;
import app.blocker.common.ResidentClickListener;
import app.blocker.common.SmartManagerClickListener;
import app.blocker.common.StandbyRunClickListener;
import app.blocker.legacy.stub.OfflineImportFinished;
import app.ui.listener.EndTimePickerListener;
import app.ui.listener.StartTimePickerListener;
import app.update.NotificationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.R;
import zhs.betale.ccCallBlockerN.liteorm.model.NetRule;
import zhs.betale.ccCallBlockerN.scheduler.DownOfflineRulesJobWorker;
import zhs.betale.ccCallBlockerN.ui.RulesHelp;
import zhs.betale.ccCallBlockerN.ui.phone.NetRulesListView;
import zhs.betale.ccCallBlockerN.ui.phone.PhoneRulesListView;

/**
 * Preference activity that also listens to the default SharedPreferences, so edits made on this
 * screen can trigger side effects in onSharedPreferenceChanged.
 */
public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set in onPostCreate and read back through the static getters at the end of the class, so
     * both fields stay null until onPostCreate has run.
     */
    public Preference startTimePreference;
    public Preference endTimePreference;

    /**
     * Both listeners receive this activity, so they can reach the time preferences and
     * formatTwoDigits through the static accessors below.
     */
    public android.app.TimePickerDialog.OnTimeSetListener startTimeListener = new StartTimePickerListener(this);
    public android.app.TimePickerDialog.OnTimeSetListener endTimeListener = new EndTimePickerListener(this);
    /**
     * Only cancelled and cleared in onDestroy; nothing in this class assigns it.
     */
    public Future pendingTask;
    /**
     * Runs after onCreate, so addPreferencesFromResource has already inflated the tree and
     * findPreference can locate the keyed rows used here.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Same default preferences file that onCreate registers the change listener on, so the
        // summaries and the listener see the same stored values.
        SharedPreferences sharedPreferences  = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The version row gets "v" plus the package versionName on the first line and a string
        // resource on the second.
        Preference appVer = findPreference("app_ver");

        PackageInfo ver = null;
        try {
            // Looking up this app's own package; if NameNotFoundException is thrown the summary
            // keeps whatever the XML set and only a stack trace is printed.
            ver = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVer.setSummary("v" + ver.versionName + "\n" + getString(R.string.app_ver_summary));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // These keys must exist in R.xml.settings, since both results are dereferenced right away.
        startTimePreference  = findPreference("starttime");
        endTimePreference = findPreference("endtime");

        // Defaults of 0 hour and 0 minute give "00:00" when nothing is stored yet; these defaults
        // must match the ones the start-time dialog uses.
        startTimePreference.setSummary(formatTwoDigits(sharedPreferences.getInt("startTimeHour", 0)) + ":" +
                        formatTwoDigits(sharedPreferences.getInt("startTimeMin", 0)));

        // The end time defaults to hour 7, minute 0, shown as "07:00"; the same pair seeds the
        // end-time dialog in onPreferenceTreeClick.
        endTimePreference.setSummary(formatTwoDigits(sharedPreferences.getInt("endTimeHour", 7)) + ":" + 
                        formatTwoDigits(sharedPreferences.getInt("endTimeMin", 0)));

        // Called directly with a null event so the rule-count summary is filled on first display;
        // later refreshes arrive through EventBus.
        updateNetRulesCount(null);
    }

    /**
     * Dispatches on the clicked row's key and, for every key, ends by returning the superclass
     * result, so rows that start an activity or open a dialog here still go through the default
     * handling afterwards.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Each branch compares the key with equals on getKey(), so a clicked row must carry a key.
        if (preference.getKey().equals("mailto")) {
            try {
                // ACTION_SENDTO with a mailto URI restricts the chooser to mail apps; if none is
                // installed the ActivityNotFoundException is shown as a long toast.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@support.example"));
                // The subject carries the current versionName so feedback mails identify the build
                // that sent them.
                intent.putExtra(Intent.EXTRA_SUBJECT, "CC Call Blocker " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplication(), e.getMessage(), Toast.LENGTH_LONG).show();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else if (preference.getKey().equals("starttime")) {
            // The dialog opens at the stored start time, defaulting to 0:00, and uses 24-hour
            // mode; the chosen time is handled by startTimeListener.
            TimePickerDialog dialog = new TimePickerDialog(preferenceScreen.getContext(), startTimeListener,
                    preferenceScreen.getSharedPreferences().getInt("startTimeHour", 0),
                    preferenceScreen.getSharedPreferences().getInt("startTimeMin", 0), true);
            // Titles are fixed literals rather than string resources.
            dialog.setTitle("开始时间");
            dialog.show();
        } else if (preference.getKey().equals("endtime")) {
            // Same as the start picker but seeded with the end-time keys and the 7:00 default, and
            // answered by endTimeListener.
            TimePickerDialog dialog = new TimePickerDialog(preferenceScreen.getContext(), endTimeListener,
                    preferenceScreen.getSharedPreferences().getInt("endTimeHour", 7),
                    preferenceScreen.getSharedPreferences().getInt("endTimeMin", 0), true);
            dialog.setTitle("结束时间");
            dialog.show();
        } else if (preference.getKey().equals("shareCC")) {
            // Plain-text share with a fixed subject and body, sent through whatever share targets
            // the system offers.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "推荐好用的<CC来电拦截>");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "<CC来电拦截>最小巧快速的CC来电拦截来了,不断增强功能的同时保持简单小巧快速的初衷。https://coolapk.com/apk/zhs.betale.ccCallBlockerN");
            // NEW_TASK is set even though the call is made from an activity context.
            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(sharingIntent);
        } else if (preference.getKey().equals("AdvancedSettings")) {
            // The next several branches each open an in-app screen with an explicit intent built
            // from the application context.
            Intent intent = new Intent(getApplicationContext(), AdvancedSettings.class);
            startActivity(intent);
        } else if (preference.getKey().equals("callrules")) {
            Intent intent = new Intent(getApplicationContext(), PhoneRulesListView.class);
            startActivity(intent);
        } else if (preference.getKey().equals("netrules")) {
            Intent intent = new Intent(getApplicationContext(), NetRulesListView.class);
            startActivity(intent);
        } else if (preference.getKey().equals("app_ver")) {
            // Opens the app's listing page in whatever app handles ACTION_VIEW for the URI.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://coolapk.com/apk/zhs.betale.ccCallBlockerN"));
            startActivity(i);
        } else if (preference.getKey().equals("google_plus")) {
            // Also a plain ACTION_VIEW of a fixed web link.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_group"));
            startActivity(i);
        } else if (preference.getKey().equals("ruleshelp")) {
            Intent intent = new Intent(getApplicationContext(), RulesHelp.class);
            startActivity(intent);
        } else if (preference.getKey().equals("update_netrules")) {
            //触发离线数据库升级
            DownOfflineRulesJobWorker.scheduleDownload(getApplicationContext(), true, 0);
            // scheduleDownload is given true and 0; the toast only confirms that the request was
            // made, not that the download finished.
            Toast.makeText(getApplication(), "升级离线数据库", Toast.LENGTH_SHORT).show();
        } else if (preference.getKey().equals("service_whitelist")) {
            // The application context is used for intent resolution and for the label, so the list
            // built here does not hold this activity.
            final Context context = getApplicationContext();
            // Each shown entry is collected here, including the battery entry from the kind 98
            // case.
            List<IntentLauncher> shownEntries = new ArrayList<>();
            List<IntentLauncher> willShowEntries;
            // Once IntentLauncher.entries is set, later taps reuse that static list unchanged and
            // skip the building block below.
            if (IntentLauncher.entries != null) {
                willShowEntries = IntentLauncher.entries;
            } else if (!BlockerService.isRunning()) {
                willShowEntries = new ArrayList<>();
            } else {
                // The static field is assigned before any entries are added, so it already refers
                // to the list while it is being filled.
                List<IntentLauncher> launchers = IntentLauncher.entries = new ArrayList<>();
                final String pkg = context.getPackageName();

                // Standard platform action that asks the user to exempt this package from battery
                // optimization; the package URI names the app.
                Intent batteryIntent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                batteryIntent.setData(Uri.parse("package:" + pkg));
                // Each IntentLauncher pairs an intent with an integer kind; the switch below uses
                // that kind to pick the dialog text and click listener.
                launchers.add(new IntentLauncher(batteryIntent, 98));

                // each addEntry call registers the given intent and hands back a fresh one
                Intent huaweiBoot = new Intent();
                // The first intent targets a system action by name only; the intent returned by
                // addEntry is then given an explicit component for the next entry.
                huaweiBoot.setAction("huawei.intent.action.HSM_BOOTAPP_MANAGER");
                // The numbers passed here and to the constructors become the entries' kinds, so
                // they must stay in step with the case labels in the switch below.
                Intent huaweiProtect = AppHelper.addEntry(huaweiBoot, 99, launchers);
                AppHelper.setComponent("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity", huaweiProtect);
                // Added directly instead of through addEntry, because no further intent is chained
                // from this one.
                launchers.add(new IntentLauncher(huaweiProtect, 100));

                //miui
                Intent miuiAutoStart = new Intent();
                miuiAutoStart.setAction("miui.intent.action.OP_AUTO_START");
                miuiAutoStart.addCategory(Intent.CATEGORY_DEFAULT);
                // The intent that comes back is pointed at a hidden-apps screen and given this
                // package's name and label as extras, so that screen can open on this app.
                Intent miuiHidden = AppHelper.addEntry(miuiAutoStart, 101, launchers);
                // Component names refer to system apps that exist only on some devices; entries
                // whose intents do not resolve are dropped later by isResolvable.
                miuiHidden.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
                miuiHidden.putExtra("package_name", pkg);
                miuiHidden.putExtra("package_label", IntentLauncher.getAppLabel(context));
                launchers.add(new IntentLauncher(miuiHidden, 102));

                //samsung
                Intent samsungManager = context.getPackageManager().getLaunchIntentForPackage("com.samsung.android.sm");
                if (samsungManager != null) {
                    launchers.add(new IntentLauncher(samsungManager, 103));
                }
                // This intent is built from scratch instead of through addEntry, so it does not
                // continue the previous chain.
                Intent samsungBattery = new Intent();
                AppHelper.setComponent("com.samsung.android.sm_cn",
                        "com.samsung.android.sm.ui.battery.BatteryActivity", samsungBattery);
                // Kind 107 is added directly here, so the addEntry chain that follows restarts
                // from the next explicit intent.
                launchers.add(new IntentLauncher(samsungBattery, 107));

                //meizu
                Intent meizuAppSec = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                meizuAppSec.addCategory(Intent.CATEGORY_DEFAULT);
                meizuAppSec.putExtra("packageName", pkg);
                // From here on each addEntry call adds the previous intent under a kind, and the
                // intent it returns is given the next component, so every kind refers to the
                // intent prepared just before its call.
                Intent meizuPower = AppHelper.addEntry(meizuAppSec, 104, launchers);
                AppHelper.setComponent("com.meizu.safe", "com.meizu.safe.powerui.PowerAppPermissionActivity", meizuPower);
                // The chain continues: the intent prepared on the previous line is added as kind
                // 105, and the returned intent gets the next component.
                Intent colorOsStartup = AppHelper.addEntry(meizuPower, 105, launchers);
                AppHelper.setComponent("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity", colorOsStartup);
                Intent colorStartup = AppHelper.addEntry(colorOsStartup, 106, launchers);
                AppHelper.setComponent("com.color.safecenter", "com.color.safecenter.permission.startup.StartupAppListActivity", colorStartup);

                //vivo
                Intent vivoPower = AppHelper.addEntry(colorStartup, 108, launchers);
                // The same pattern continues for the remaining system-manager screens, adding
                // kinds 108 through 117 in order.
                AppHelper.setComponent("com.vivo.abe", "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity", vivoPower);

                Intent gioneeManager = AppHelper.addEntry(vivoPower, 109, launchers);
                AppHelper.setComponent("com.gionee.softmanager", "com.gionee.softmanager.MainActivity", gioneeManager);

                Intent letvAutoboot = AppHelper.addEntry(gioneeManager, 110, launchers);
                AppHelper.setComponent("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity", letvAutoboot);
                Intent letvBackground = AppHelper.addEntry(letvAutoboot, 111, launchers);
                AppHelper.setComponent("com.letv.android.letvsafe", "com.letv.android.letvsafe.BackgroundAppManageActivity", letvBackground);

                Intent yulongSecurity = AppHelper.addEntry(letvBackground, 112, launchers);
                AppHelper.setComponent("com.yulong.android.security", "com.yulong.android.seccenter.tabbarmain", yulongSecurity);

                Intent lenovoSecurity = AppHelper.addEntry(yulongSecurity, 113, launchers);
                AppHelper.setComponent("com.lenovo.security", "com.lenovo.security.purebackground.PureBackgroundActivity", lenovoSecurity);
                Intent lenovoPower = AppHelper.addEntry(lenovoSecurity, 114, launchers);
                AppHelper.setComponent("com.lenovo.powersetting", "com.lenovo.powersetting.ui.Settings$HighPowerApplicationsActivity", lenovoPower);

                Intent zteAutoRun = AppHelper.addEntry(lenovoPower, 115, launchers);
                AppHelper.setComponent("com.zte.heartyservice", "com.zte.heartyservice.autorun.AppAutoRunManager", zteAutoRun);
                Intent zteClear = AppHelper.addEntry(zteAutoRun, 116, launchers);
                AppHelper.setComponent("com.zte.heartyservice", "com.zte.heartyservice.setting.ClearAppSettingsActivity", zteClear);
                Intent runningApps = AppHelper.addEntry(zteClear, 117, launchers);
                AppHelper.setComponent("com.android.settings", "com.android.settings.applications.ManagerApplicationsRunningActivity", runningApps);
                // The last intent in the chain, a system running-apps screen, is added directly as
                // kind 118 because nothing follows it.
                launchers.add(new IntentLauncher(runningApps, 118));
                // Reads back the static list that was just filled, so this tap and later ones use
                // the same list.
                willShowEntries = IntentLauncher.entries;
            }
            // Loops over every entry and opens dialogs immediately, so one tap can open several
            // dialogs, one for each resolvable entry with a handled kind.
            for (IntentLauncher entry : willShowEntries) {
                // Entries whose intents isResolvable rejects on this device are skipped without a
                // dialog.
                if (!entry.isResolvable(context)) {
                    continue;
                }
                // The same app label is used for every dialog; it is inserted into both the title
                // and the message text.
                final String label = IntentLauncher.getAppLabel(context);
                AlertDialog.Builder titled;
                AlertDialog.Builder builder;
                DialogInterface.OnClickListener listener;
                // The kind chooses both the dialog text and the click listener. Any kind without a
                // case here is skipped by the default branch.
                switch (entry.kind) {
                    // Kind 98 builds and shows its own dialog inside the case and uses continue,
                    // so it skips the shared show call after the switch.
                    case 98: {
                        // On a device that already exempts this app, only a short toast is shown
                        // and the entry is not added to shownEntries.
                        if (((PowerManager) getSystemService(Context.POWER_SERVICE)).isIgnoringBatteryOptimizations(getPackageName())) {
                            Toast.makeText(this, "\u5df2\u5ffd\u7565\u7535\u6c60\u4f18\u5316", Toast.LENGTH_SHORT).show();
                            continue;
                        }
                        // The title and message are built from pieces with the label in between;
                        // the OK button's listener receives the entry and this activity.
                        AppHelper.setTitle("\u9700\u8981\u5ffd\u7565 ", label, " \u7684\u7535\u6c60\u4f18\u5316",
                                AppHelper.newDialogBuilder(this, false))
                                .setMessage("CC\u62e6\u622a\u670d\u52a1\u6301\u7eed\u8fd0\u884c\u9700\u8981 "
                                        + label
                                        + " \u52a0\u5165\u5230\u7535\u6c60\u4f18\u5316\u7684\u5ffd\u7565\u540d\u5355\u3002\n\n\u8bf7\u70b9\u51fb\u300e\u786e\u5b9a\u300f\uff0c\u5728\u5f39\u51fa\u7684\u300e\u5ffd\u7565\u7535\u6c60\u4f18\u5316\u300f\u5bf9\u8bdd\u6846\u4e2d\uff0c\u9009\u62e9\u300e\u662f\u300f\u3002")
                                .setPositiveButton("\u786e\u5b9a", new BatteryOptimizationClickListener(entry, this)).show();
                        // Kind 98 adds itself here because its continue skips the add after the
                        // switch.
                        shownEntries.add(entry);
                        continue;
                    }
                    // In most cases the title builder is made first and then passed to
                    // AppHelper.setMessage together with the assembled message. The builder that
                    // comes back is the one shown after the switch.
                    case 99:
                        titled = AppHelper.setTitle("\u9700\u8981\u5141\u8bb8 ", label,
                                " \u81ea\u52a8\u542f\u52a8", AppHelper.newDialogBuilder(this, false));
                        builder = AppHelper.setMessage(AppHelper.concat("CC\u62e6\u622a\u670d\u52a1\u6301\u7eed\u8fd0\u884c",
                                "\u9700\u8981\u5141\u8bb8 ", label,
                                " \u7684\u81ea\u52a8\u542f\u52a8\u3002\n\n\u8bf7\u70b9\u51fb\u300e\u786e\u5b9a\u300f\uff0c\u5728\u5f39\u51fa\u7684\u300e\u81ea\u542f\u7ba1\u7406\u300f\u4e2d\uff0c\u5c06 ",
                                label), " \u5bf9\u5e94\u7684\u5f00\u5173\u6253\u5f00\u3002", titled);
                        listener = new AutoLaunchClickListener(entry, this);
                        break;

                    // Kinds 100 and 117 share the same dialog and LockScreenCleanClickListener.
                    case 100:
                    case 117:
                        titled = AppHelper.newDialogBuilder(this, false)
                                .setTitle(label + " \u9700\u8981\u52a0\u5165\u9501\u5c4f\u6e05\u7406\u767d\u540d\u5355");
                        builder = AppHelper.setMessage(AppHelper.concat("CC\u62e6\u622a\u670d\u52a1\u6301\u7eed\u8fd0\u884c",
                                "\u9700\u8981 ", label,
                                " \u52a0\u5165\u5230\u9501\u5c4f\u6e05\u7406\u767d\u540d\u5355\u3002\n\n\u8bf7\u70b9\u51fb\u300e\u786e\u5b9a\u300f\uff0c\u5728\u5f39\u51fa\u7684\u300e\u9501\u5c4f\u6e05\u7406\u300f\u5217\u8868\u4e2d\uff0c\u5c06 ",
                                label), " \u5bf9\u5e94\u7684\u5f00\u5173\u6253\u5f00\u3002", titled);
                        listener = new LockScreenCleanClickListener(entry, this);
                        break;

                    // Five kinds share one dialog text and AutoStartClickListener; adding a kind
                    // to these labels is enough to give it this dialog.
                    case 101:
                    case 106:
                    case 108:
                    case 111:
                    case 116:
                        titled = AppHelper.setTitle("\u9700\u8981\u5141\u8bb8 ", label,
                                " \u7684\u81ea\u542f\u52a8", AppHelper.newDialogBuilder(this, false));
                        builder = AppHelper.setMessage(AppHelper.concat("CC\u62e6\u622a\u670d\u52a1\u6301\u7eed\u8fd0\u884c",
                                "\u9700\u8981 ", label,
                                " \u52a0\u5165\u5230\u81ea\u542f\u52a8\u767d\u540d\u5355\u3002\n\n\u8bf7\u70b9\u51fb\u300e\u786e\u5b9a\u300f\uff0c\u5728\u5f39\u51fa\u7684\u300e\u81ea\u542f\u52a8\u7ba1\u7406\u300f\u4e2d\uff0c\u5c06 ",
                                label), " \u5bf9\u5e94\u7684\u5f00\u5173\u6253\u5f00\u3002", titled);
                        listener = new AutoStartClickListener(entry, this);
                        break;

                    // The message for kind 102 has the label inserted twice, once near the start
                    // and once before the final suffix.
                    case 102:
                        titled = AppHelper.setTitle("\u9700\u8981\u5173\u95ed ", label,
                                " \u7684\u795e\u9690\u6a21\u5f0f", AppHelper.newDialogBuilder(this, false));
                        builder = AppHelper.setMessage(AppHelper.concat("CC\u62e6\u622a\u670d\u52a1\u6301\u7eed\u8fd0\u884c",
                                "\u9700\u8981\u5173\u95ed ", label,
                                " \u7684\u795e\u9690\u6a21\u5f0f\u3002\n\n\u8bf7\u70b9\u51fb\u300e\u786e\u5b9a\u300f\uff0c\u5728\u5f39\u51fa\u7684 ",
                                label),
                                " \u795e\u9690\u6a21\u5f0f\u8bbe\u7f6e\u4e2d\uff0c\u9009\u62e9\u300e\u65e0\u9650\u5236\u300f\uff0c\u7136\u540e\u9009\u62e9\u300e\u5141\u8bb8\u5b9a\u4f4d\u300f\u3002",
                                titled);
                        listener = new HiddenModeClickListener(entry, this);
                        break;

                    // Kind 103 uses the same title text as the auto-start group but its own
                    // message and SmartManagerClickListener.
                    case 103:
                        titled = AppHelper.setTitle("\u9700\u8981\u5141\u8bb8 ", label,
                                " \u7684\u81ea\u542f\u52a8", AppHelper.newDialogBuilder(this, false));
                        builder = AppHelper.setMessage(AppHelper.concat("CC\u62e6\u622a\u670d\u52a1\u6301\u7eed\u8fd0\u884c",
                                "\u9700\u8981 ", label,
                                " \u5728\u5c4f\u5e55\u5173\u95ed\u65f6\u7ee7\u7eed\u8fd0\u884c\u3002\n\n\u8bf7\u70b9\u51fb\u300e\u786e\u5b9a\u300f\uff0c\u5728\u5f39\u51fa\u7684\u300e\u667a\u80fd\u7ba1\u7406\u5668\u300f\u4e2d\uff0c\u70b9\u51fb\u300e\u5185\u5b58\u300f\uff0c\u9009\u62e9\u300e\u81ea\u542f\u52a8\u5e94\u7528\u7a0b\u5e8f\u300f\u9009\u9879\u5361\uff0c\u5c06 ",
                                label), " \u5bf9\u5e94\u7684\u5f00\u5173\u6253\u5f00\u3002", titled);
                        listener = new SmartManagerClickListener(entry, this);
                        break;

                    // Like kind 113, this case sets builder directly from the title builder's
                    // setMessage, without going through the titled variable.
                    case 104:
                        builder = AppHelper.setTitle("\u9700\u8981\u5141\u8bb8 ", label,
                                " \u4fdd\u6301\u540e\u53f0\u8fd0\u884c", AppHelper.newDialogBuilder(this, false))
                                .setMessage("CC\u62e6\u622a\u670d\u52a1\u6301\u7eed\u8fd0\u884c\u9700\u8981\u5141\u8bb8 "
                                        + label
                                        + " \u4fdd\u6301\u540e\u53f0\u8fd0\u884c\u3002\n\n\u8bf7\u70b9\u51fb\u300e\u786e\u5b9a\u300f\uff0c\u5728\u5f39\u51fa\u7684\u5e94\u7528\u4fe1\u606f\u754c\u9762\u4e2d\uff0c\u5c06\u300e\u540e\u53f0\u7ba1\u7406\u300f\u9009\u9879\u66f4\u6539\u4e3a\u300e\u5141\u8bb8\u540e\u53f0\u8fd0\u884c\u300f\u3002");
                        listener = new BackgroundRunClickListener(entry, this);
                        break;

                    // The title for kind 105 is set directly with setTitle and the label
                    // concatenated in front.
                    case 105:
                        titled = AppHelper.newDialogBuilder(this, false)
                                .setTitle(label + " \u9700\u8981\u5728\u5f85\u673a\u65f6\u4fdd\u6301\u8fd0\u884c");
                        builder = AppHelper.setMessage(AppHelper.concat("CC\u62e6\u622a\u670d\u52a1\u6301\u7eed\u8fd0\u884c",
                                "\u9700\u8981 ", label,
                                " \u5728\u5f85\u673a\u65f6\u4fdd\u6301\u8fd0\u884c\u3002\n\n\u8bf7\u70b9\u51fb\u300e\u786e\u5b9a\u300f\uff0c\u5728\u5f39\u51fa\u7684\u300e\u5f85\u673a\u8017\u7535\u7ba1\u7406\u300f\u4e2d\uff0c\u5c06 ",
                                label), " \u5bf9\u5e94\u7684\u5f00\u5173\u6253\u5f00\u3002", titled);
                        listener = new StandbyRunClickListener(entry, this);
                        break;

                    // Kind 107 has its own message suffix passed as a separate argument, joined
                    // after the label by AppHelper.setMessage.
                    case 107:
                        titled = AppHelper.setTitle("\u9700\u8981\u5141\u8bb8 ", label,
                                " \u7684\u81ea\u542f\u52a8", AppHelper.newDialogBuilder(this, false));
                        builder = AppHelper.setMessage(AppHelper.concat("CC\u62e6\u622a\u670d\u52a1\u6301\u7eed\u8fd0\u884c",
                                "\u9700\u8981 ", label,
                                " \u5728\u5c4f\u5e55\u5173\u95ed\u65f6\u7ee7\u7eed\u8fd0\u884c\u3002\n\n\u8bf7\u70b9\u51fb\u300e\u786e\u5b9a\u300f\uff0c\u5728\u5f39\u51fa\u7684\u300e\u7535\u6c60\u300f\u9875\u9762\u4e2d\uff0c\u70b9\u51fb\u300e\u672a\u76d1\u89c6\u7684\u5e94\u7528\u7a0b\u5e8f\u300f->\u300e\u6dfb\u52a0\u5e94\u7528\u7a0b\u5e8f\u300f\uff0c\u52fe\u9009 ",
                                label), "\uff0c\u7136\u540e\u70b9\u51fb\u300e\u5b8c\u6210\u300f\u3002",
                                titled);
                        listener = new BatteryPageClickListener(entry, this);
                        break;

                    // Kind 109 uses HighPowerClickListener; the text follows the same
                    // concat-then-setMessage pattern as the other cases.
                    case 109:
                        titled = AppHelper.setTitle("\u9700\u8981\u5141\u8bb8 ", label,
                                " \u7684\u540e\u53f0\u8fd0\u884c", AppHelper.newDialogBuilder(this, false));
                        builder = AppHelper.setMessage(AppHelper.concat("CC\u62e6\u622a\u670d\u52a1\u6301\u7eed\u8fd0\u884c",
                                "\u9700\u8981\u5141\u8bb8 ", label,
                                " \u5728\u540e\u53f0\u9ad8\u8017\u7535\u65f6\u8fd0\u884c\u3002\n\n\u8bf7\u70b9\u51fb\u300e\u786e\u5b9a\u300f\uff0c\u5728\u5f39\u51fa\u7684\u300e\u540e\u53f0\u9ad8\u8017\u7535\u300f\u4e2d\uff0c\u5c06 ",
                                label), " \u5bf9\u5e94\u7684\u5f00\u5173\u6253\u5f00\u3002", titled);
                        listener = new HighPowerClickListener(entry, this);
                        break;

                    // The title for kind 110 is set directly, as for kinds 100, 117 and 105.
                    case 110:
                        titled = AppHelper.newDialogBuilder(this, false)
                                .setTitle(label + " \u9700\u8981\u52a0\u5165\u5e94\u7528\u81ea\u542f\u548c\u7eff\u8272\u540e\u53f0\u767d\u540d\u5355");
                        builder = AppHelper.setMessage(AppHelper.concat("CC\u62e6\u622a\u670d\u52a1\u6301\u7eed\u8fd0\u884c",
                                "\u9700\u8981\u5141\u8bb8 ", label,
                                " \u7684\u81ea\u542f\u52a8\u548c\u540e\u53f0\u8fd0\u884c\u3002\n\n\u8bf7\u70b9\u51fb\u300e\u786e\u5b9a\u300f\uff0c\u5728\u5f39\u51fa\u7684\u300e\u7cfb\u7edf\u7ba1\u5bb6\u300f\u4e2d\uff0c\u5206\u522b\u627e\u5230\u300e\u5e94\u7528\u7ba1\u7406\u300f->\u300e\u5e94\u7528\u81ea\u542f\u300f\u548c\u300e\u7eff\u8272\u540e\u53f0\u300f->\u300e\u6e05\u7406\u767d\u540d\u5355\u300f\uff0c\u5c06 ",
                                label), " \u6dfb\u52a0\u5230\u767d\u540d\u5355\u3002", titled);
                        listener = new AutoStartAndBackgroundClickListener(entry, this);
                        break;

                    // Kind 112 is answered by AppProtectClickListener.
                    case 112:
                        titled = AppHelper.setTitle("\u9700\u8981\u7981\u6b62 ", label,
                                " \u88ab\u81ea\u52a8\u6e05\u7406", AppHelper.newDialogBuilder(this, false));
                        builder = AppHelper.setMessage(AppHelper.concat("CC\u62e6\u622a\u670d\u52a1\u6301\u7eed\u8fd0\u884c",
                                "\u9700\u8981\u7981\u6b62 ", label,
                                " \u88ab\u81ea\u52a8\u6e05\u7406\u3002\n\n\u8bf7\u70b9\u51fb\u300e\u786e\u5b9a\u300f\uff0c\u5728\u5f39\u51fa\u7684\u300e\u5e94\u7528\u4fdd\u62a4\u300f\u4e2d\uff0c\u5c06 ",
                                label), " \u5bf9\u5e94\u7684\u5f00\u5173\u5173\u95ed\u3002", titled);
                        listener = new AppProtectClickListener(entry, this);
                        break;

                    // The message for kind 113 is finished by appending to what concat returns and
                    // converting it to a String, instead of passing a suffix to
                    // AppHelper.setMessage.
                    case 113:
                        builder = AppHelper.setTitle("\u9700\u8981\u5141\u8bb8 ", label, " \u7684\u81ea\u542f\u52a8",
                                AppHelper.newDialogBuilder(this, false))
                                .setMessage(AppHelper.concat("CC\u62e6\u622a\u670d\u52a1\u6301\u7eed\u8fd0\u884c",
                                        "\u9700\u8981\u5141\u8bb8 ", label,
                                        " \u7684\u81ea\u542f\u52a8\u3002\n\n\u8bf7\u70b9\u51fb\u300e\u786e\u5b9a\u300f\uff0c\u5728\u5f39\u51fa\u7684\u300e\u9177\u7ba1\u5bb6\u300f\u4e2d\uff0c\u627e\u5230\u300e\u8f6f\u4ef6\u7ba1\u7406\u300f->\u300e\u81ea\u542f\u52a8\u7ba1\u7406\u300f\uff0c\u53d6\u6d88\u52fe\u9009 ",
                                        label).append("\uff0c\u5c06 ").append(label)
                                        .append(" \u7684\u72b6\u6001\u6539\u4e3a\u300e\u5df2\u5141\u8bb8\u300f\u3002")
                                        .toString());
                        listener = new ManagerAutoStartClickListener(entry, this);
                        break;

                    // Kind 114 is answered by BackgroundGpsClickListener.
                    case 114:
                        titled = AppHelper.setTitle("\u9700\u8981\u5141\u8bb8 ", label,
                                " \u7684\u540e\u53f0\u8fd0\u884c", AppHelper.newDialogBuilder(this, false));
                        builder = AppHelper.setMessage(AppHelper.concat("CC\u62e6\u622a\u670d\u52a1\u6301\u7eed\u8fd0\u884c",
                                "\u9700\u8981\u5141\u8bb8 ", label,
                                " \u7684\u540e\u53f0\u81ea\u542f\u3001\u540e\u53f0 GPS \u548c\u540e\u53f0\u8fd0\u884c\u3002\n\n\u8bf7\u70b9\u51fb\u300e\u786e\u5b9a\u300f\uff0c\u5728\u5f39\u51fa\u7684\u300e\u540e\u53f0\u7ba1\u7406\u300f\u4e2d\uff0c\u5206\u522b\u627e\u5230\u300e\u540e\u53f0\u81ea\u542f\u300f\u3001\u300e\u540e\u53f0 GPS\u300f\u548c\u300e\u540e\u53f0\u8fd0\u884c\u300f\uff0c\u5c06 ",
                                label), " \u5bf9\u5e94\u7684\u5f00\u5173\u6253\u5f00\u3002", titled);
                        listener = new BackgroundGpsClickListener(entry, this);
                        break;

                    // Kind 115 is answered by PowerOptimizationClickListener.
                    case 115:
                        titled = AppHelper.setTitle("\u9700\u8981\u5173\u95ed ", label,
                                " \u7684\u540e\u53f0\u8017\u7535\u4f18\u5316", AppHelper.newDialogBuilder(this, false));
                        builder = AppHelper.setMessage(AppHelper.concat("CC\u62e6\u622a\u670d\u52a1\u6301\u7eed\u8fd0\u884c",
                                "\u9700\u8981\u5173\u95ed ", label,
                                " \u7684\u540e\u53f0\u8017\u7535\u4f18\u5316\u3002\n\n\u8bf7\u70b9\u51fb\u300e\u786e\u5b9a\u300f\uff0c\u5728\u5f39\u51fa\u7684\u300e\u540e\u53f0\u8017\u7535\u4f18\u5316\u300f\u4e2d\uff0c\u5c06 ",
                                label), " \u5bf9\u5e94\u7684\u5f00\u5173\u5173\u95ed\u3002", titled);
                        listener = new PowerOptimizationClickListener(entry, this);
                        break;

                    // Kind 118, the running-apps entry at the end of the chain, is answered by
                    // ResidentClickListener.
                    case 118:
                        titled = AppHelper.setTitle("\u9700\u8981\u5141\u8bb8 ", label,
                                " \u7684\u540e\u53f0\u5e38\u9a7b", AppHelper.newDialogBuilder(this, false));
                        builder = AppHelper.setMessage(AppHelper.concat("CC\u62e6\u622a\u670d\u52a1\u6301\u7eed\u8fd0\u884c",
                                "\u9700\u8981\u5141\u8bb8 ", label,
                                " \u5728\u540e\u53f0\u5e38\u9a7b\u3002\n\n\u8bf7\u70b9\u51fb\u300e\u786e\u5b9a\u300f\uff0c\u5728\u5f39\u51fa\u7684\u300e\u5185\u5b58\u6e05\u7406\u300f\u4e2d\uff0c\u5c06 ",
                                label),
                                " \u8bbe\u7f6e\u4e3a\u300e\u540e\u53f0\u5e38\u9a7b\u9879\u300f\u3002",
                                titled);
                        listener = new ResidentClickListener(entry, this);
                        break;

                    // Any other kind gets no dialog and is not added to shownEntries.
                    default:
                        continue;
                }
                // Shared tail for every case that ends in break: a single OK button wired to the
                // listener chosen above, then the dialog is shown.
                builder.setPositiveButton("\u786e\u5b9a", listener).show();
                // Only entries that reached a shown dialog are added, so shownEntries never holds
                // skipped or unresolvable entries.
                shownEntries.add(entry);
            }
        } else if (preference.getKey().equals("sendtoweixin")){
            // Opens the in-app SendToWeixin screen.
            Intent intent = new Intent(getApplicationContext(), SendToWeixin.class);
            startActivity(intent);
        }
        // Called after every branch, including unmatched keys, so the default handling of nested
        // preference screens still applies.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Must run before onPostCreate, because that method looks up the rows that
     * addPreferencesFromResource creates here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        // Registered on the application-wide default preferences, so changes made elsewhere while
        // this screen is alive also reach onSharedPreferenceChanged.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(this);

        // Registering lets updateNetRulesCount receive OfflineImportFinished events; each register
        // here is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Clears the pending task, then removes the preference listener and the EventBus registration
     * made in onCreate.
     */
    @Override
    public void onDestroy(){
        // cancel(false) lets a task that is already running finish and only prevents one that has
        // not started.
        if (pendingTask!=null) {
            pendingTask.cancel(false);
            pendingTask = null;
        }
        // Without this the default preferences would keep calling back into a destroyed activity.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Reacts to changes of two keys no matter what new value was stored, so turning a setting off
     * triggers the same action as turning it on.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A change to blockphoneclass opens the rules help screen.
        if (key.equals("blockphoneclass")){
            Intent i = new Intent(this.getApplicationContext(), RulesHelp.class);
            startActivity(i);
        }else if (key.equals("networkblock")){
            //触发离线数据库升级
            DownOfflineRulesJobWorker.scheduleDownload(getApplicationContext(), true, 0);
        }
    }

    /**
     * MAIN_ORDERED posts delivery to the main thread queue, so the summary is always updated on
     * the UI thread after the posting code continues. onPostCreate also calls it directly with
     * null, and the event argument is never read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void updateNetRulesCount(OfflineImportFinished e){
        // Counts all stored NetRule records in the app's database; this is the number shown before
        // the word in the summary.
        long rulesCount = ((CCApp)getApplication()).getDatabase(this.getApplicationContext()).boxFor(NetRule.class).count();
        // Falls back to now minus 20 hours and 5 seconds when no download time is stored. For
        // example, 20*60*60*1000 + 5*1000 gives 72,005,000 ms before the current time.
        long lastUpdatetime = getSharedPreferences("ver", MODE_PRIVATE).getLong("lastdownnetrules", System.currentTimeMillis()- 20 * 60 * 60 * 1000 -5 * 1000);
        // The row with key update_netrules must exist; the summary shows the count, a fixed word,
        // then the time formatted by NotificationHelper.
        findPreference("update_netrules").setSummary(rulesCount + " 数据 "
                + NotificationHelper.formatTime(getApplicationContext(), lastUpdatetime, false));
    }

    /**
     * Pads single-digit values with a leading zero: 7 gives "07" and 12 gives "12", so times
     * display as HH:MM.
     */
    public final String formatTwoDigits(int value) {
        if (value < 10)
            return "0" + Integer.toString(value);
        else
            return Integer.toString(value);
    }

    /**
     * Reads a boolean from the default preferences with a default that depends on the key: the six
     * keys listed default to false, and every other key defaults to true.
     */
    public static boolean getBooleanPreference(Context applicationContext, String key) {
        // A key missing from this list defaults to true, so a new setting that should start off
        // has to be added here.
        if (key.equals("onlycontactwhite") ||
                key.equals("notifyled") ||
                key.equals("enablemmsblocker") ||
                key.equals("period") ||
                key.equals("enablephoneblocker") ||
                key.equals("nullphonenum")) {
            return PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean(key, false);
        } else {
            return PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean(key, true);
        }
    }

    /**
     * Static accessor for the start-time row; it returns null until onPostCreate has run on that
     * instance.
     */
    public static Preference getStartTimePreference(Settings settings) {
        return settings.startTimePreference;
    }

    /**
     * Static wrapper that forwards to the instance's formatTwoDigits, giving the same zero
     * padding.
     */
    public static String formatTwoDigitsOf(Settings settings, int value) {
        return settings.formatTwoDigits(value);
    }

    public static Preference getEndTimePreference(Settings settings) {
        return settings.endTimePreference;
    }

}
