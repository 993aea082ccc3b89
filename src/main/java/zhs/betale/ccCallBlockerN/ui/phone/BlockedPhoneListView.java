/*
 * Shows the blocked-call log held in the ObjectBox store, and handles permissions, rule updates
 * and menus. onCreate requests the required permissions, registers on EventBus and starts the
 * blocker service. Once the permissions are held, checkSystemSettings asks for the overlay
 * permission and the default phone app. onPostCreate builds the adapter, loads the list, fetches
 * remote rules and seeds three default rules. reloadList needs that adapter, and it reloads on
 * every resume and on each BlockedCallEvent, while listener classes reach the fields through
 * static accessors.
 */
package zhs.betale.ccCallBlockerN.ui.phone;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.blocker.core.legacy.stub.BlockedCallEvent;
import app.cc.blocker.permission.OverlayHelper;
import app.blocker.permission.PermissionUtils;
import ui.phone.listeners.BlockedPhoneAddRuleListener;
import ui.phone.listeners.BlockedPhoneClearListener;
import ui.phone.listeners.BlockedPhoneItemClickListener;
import ui.phone.listeners.BlockedPhoneMenuListener;
import ui.phone.listeners.BlockedPhoneScrollListener;
import ui.phone.listeners.BlockedPhoneUpdateListener;
import app.ui.legacy.LegacyBaseEntry;
import app.update.NotificationHelper;
import app.update.RuleManager;
import phone.location.PhoneLocator;

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.objectbox.Box;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks;
import pub.devrel.easypermissions.EasyPermissions;

import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import com.cocosw.bottomsheet.BottomSheet;

import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.R;
import zhs.betale.ccCallBlockerN.liteorm.model.BlockedPhoneModel;
import zhs.betale.ccCallBlockerN.liteorm.model.BlockedPhoneModel_;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel_;
import zhs.betale.ccCallBlockerN.ui.adapter.BlockedPhoneAdapter;

/**
 * Display a list of blocked phone numbers
 * inherits from LegacyBaseEntry
 *
 * 拦截电话列表,继承LegacyBaseEntry
 *
 */
public class BlockedPhoneListView extends LegacyBaseEntry implements PermissionCallbacks {

    /**
     * Created in onPostCreate and read by reloadList. The activity lifecycle runs onPostCreate
     * before onResume, so the reload in onResume finds it set.
     */
    public BlockedPhoneAdapter adapter;
    /**
     * Written and read by the scroll listener only through the static accessors below.
     */
    public int scrollOffsetY;
    public RecyclerView recyclerView;
    /**
     * Set in onPostCreate and cleared in onDestroy; item clicks use it to add a location to the
     * dialog title.
     */
    public PhoneLocator lookup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bprv_recycler_view);
        setTitle(R.string.title_BlockedPhoneListView);
        checkPermissions();
        //取得recycler 视图
        recyclerView = findViewById(R.id.bprv_recy);

        //注册EventBus总线
        EventBus.getDefault().register(this);
        // ContextCompat calls startForegroundService on API 26 and later and plain startService
        // below, so the service starts on every creation of this screen.
        ContextCompat.startForegroundService(this, new Intent(this, app.blocker.BlockerService.class));

    }


    public void checkPermissions() {
        // When every required permission is already granted, the overlay and dialer checks run at
        // once. Otherwise they run later from onPermissionsGranted(), after the grant.
        if (EasyPermissions.hasPermissions(this, PermissionUtils.getRequiredPermissions())) {
            checkSystemSettings();
        } else {
            String useReason= "CC来电拦截N+需要权限才能正常运行";
            // Request code 11052 tags this request; the result comes back through
            // onRequestPermissionsResult and on to the EasyPermissions callbacks.
            EasyPermissions.requestPermissions(this,useReason,11052,PermissionUtils.getRequiredPermissions());

        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // 若有权限被永久拒绝，则打开应用设置对话框
        // One permanently denied perm is enough to open the dialog. An empty perms list shows nothing.
        boolean permanentlyDenied = EasyPermissions.somePermissionPermanentlyDenied(this, perms);
        if (permanentlyDenied) {
            String rationale = "CC来电拦截N+需要这些权限才能正常使用";
            String title = "提醒";
            String positiveButton = getString(android.R.string.ok);
            String negativeButton = getString(android.R.string.cancel);
            // Request code 16061 identifies the result when the user returns from the app settings
            // screen.
            AppSettingsDialog settingsDialog = new AppSettingsDialog.Builder(this).setRationale(rationale).setTitle(title)
                    .setPositiveButton(positiveButton).setNegativeButton(negativeButton).setRequestCode(16061).build();
            settingsDialog.show();
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // EasyPermissions calls this whenever some of the requested permissions were granted, so
        // the system checks can run even if others were denied.
        checkSystemSettings();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions work out which permissions were granted or
        // denied and call onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Check should ask the user to set the default phone app
     * 检查是否应要求用户设置默认电话应用程序
     */
    public final void checkSystemSettings() {

        //检查和请求OverLay权限
        OverlayHelper overlayHelper = new OverlayHelper(this);
        // Runtime overlay permission and canDrawOverlays exist only from API 23, so older devices
        // skip both checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (!overlayHelper.canDrawOverlays())
                overlayHelper.requestPermission();
        //检查是否正确设置默认电话应用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (!PermissionUtils.isDefaultDialer(getApplicationContext())) {
                // The two checks are independent, so the overlay request and this sheet can both
                // appear. The user's choice from the sheet goes to BlockedPhoneMenuListener.
                BottomSheet.Builder menuDialog = new BottomSheet.Builder(this, R.style.BottomSheet_StyleDialog);
                menuDialog.grid();
                menuDialog.title("来电拦截需要设置为“默认电话应用”。");
                menuDialog.sheet(R.menu.bplv_set_default_phone_app);
                menuDialog.listener(new BlockedPhoneMenuListener(this));
                menuDialog.show();
            }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bplv_actionbar, menu);
        return true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        //初始化设置adapter
        adapter = new BlockedPhoneAdapter(R.layout.bprv_item_cardview, null,
                getApplicationContext());
        adapter.openLoadAnimation();
        // Row taps go to the inner ItemClickListener, which opens a per-number action sheet.
        adapter.setOnItemClickListener(new ItemClickListener());

        //设置显示列表为无时的提示
        TextView textView = new TextView(getApplicationContext());
        textView.setText(getString(R.string.rules_empty));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        int color1 = ContextCompat.getColor(this, R.color.bs_divider_color);

        textView.setTextColor(color1);
        // setTextSize with a bare float uses sp units, giving a large centered hint whenever the
        // adapter has no data.
        textView.setTextSize(50);
        adapter.setEmptyView(textView);

        LinearLayoutManager layout = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layout);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new BlockedPhoneScrollListener(this));

        // The first load has to come after the adapter exists, since reloadList sets its data
        // directly.
        reloadList();
        // The unread count is reset to 0 because the blocked calls are now on screen.
        NotificationHelper.setUnreadNotifications(getApplicationContext(), 0);
        //更新屏蔽和过滤号码信息库
        RuleManager ruleManager = new RuleManager(true);
        // The blocked-phone rule fetch reports back through BlockedPhoneUpdateListener; the second
        // fetch is given no listener.
        ruleManager.getBlockedPhoneRuleFromBMob(getApplicationContext(), new BlockedPhoneUpdateListener(this));
        ruleManager.getZhiRulesFromBMob(getApplicationContext());

        //国家归属地查询库
        lookup = PhoneLocator.getInstance(getApplicationContext());

        Application mCCApp = getApplication();
        Context ctx = getApplicationContext();
        // Three seed rules, each a three-digit prefix followed by five ? characters, all with type
        // 10.
        RuleModel rule952 = new RuleModel("952?????", 10);
        RuleModel rule951 = new RuleModel("951?????", 10);
        RuleModel rule950 = new RuleModel("950?????", 10);
        ArrayList<RuleModel> rulelist = new ArrayList<>();
        rulelist.add(rule952);
        rulelist.add(rule951);
        rulelist.add(rule950);
        // 仅在规则库中尚无相同规则和类型时才添加
        Box ruleBox = ((CCApp) mCCApp).getBoxStore(ctx).boxFor(RuleModel.class);
        // A rule is stored only if no stored rule matches both its text, compared
        // case-insensitively, and its type. For example, a stored "952?????" of type 10 is
        // skipped, but a stored "951?????" of type 11 does not match, so a type-10 copy is added.
        for (RuleModel rule : rulelist) {
            try {
                QueryBuilder builder = ruleBox.query();
                builder.equal(RuleModel_.rule, rule.getRule(), QueryBuilder.StringOrder.CASE_INSENSITIVE);
                builder.and();
                builder.equal(RuleModel_.type, rule.getType());
                if (builder.build().count() > 0L) {
                    continue;
                }
                ruleBox.put(rule);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * When Settings(application) items in the menu are selected
     * Called when a menu item is selected.
     * 当应用程序相关菜单中选择菜单项时
     *
     * @param item The menu item that was selected(选定的菜单项).
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                String summary = "添加规则";
                BottomSheet.Builder menuDialog = new BottomSheet.Builder(this, R.style.BottomSheet_StyleDialog);
                menuDialog.title(summary);
                // The add-rule sheet is shown as a list, unlike the grid used for clearing; the
                // chosen entry goes to BlockedPhoneAddRuleListener.
                menuDialog.sheet(R.menu.bplv_addrule);
                menuDialog.listener(new BlockedPhoneAddRuleListener(this));
                menuDialog.show();
                return true;
            case R.id.action_settings:
                startActivity(new Intent(getApplicationContext(), zhs.betale.ccCallBlockerN.ui.setting.Settings.class));
                return true;
            case R.id.action_delete:
                String summary1 = "清空列表";
                BottomSheet.Builder menuDialog1 = new BottomSheet.Builder(this, R.style.BottomSheet_StyleDialog);
                menuDialog1.grid();
                menuDialog1.title(summary1);
                // The clear sheet only offers the choice; any clearing is done by
                // BlockedPhoneClearListener.
                menuDialog1.sheet(R.menu.bplv_clear);
                menuDialog1.listener(new BlockedPhoneClearListener(this));
                menuDialog1.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    //按"菜单"键时打开设置
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // There is no break or return, so after opening settings the menu key still
                // reaches super.onKeyDown, whose result is returned for every key.
                startActivity(new Intent(getApplicationContext(), zhs.betale.ccCallBlockerN.ui.setting.Settings.class));
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        lookup = null;
        // Unregistering stops further BlockedCallEvent deliveries before the activity is torn
        // down.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * These static accessors are for the listener classes. setScrollOffsetY returns the
     * offset it has just stored.
     */
    public static int getScrollOffsetY(BlockedPhoneListView view) {
        return view.scrollOffsetY;
    }

    public static int setScrollOffsetY(BlockedPhoneListView view, int offset) {
        view.scrollOffsetY = offset;
        return offset;
    }

    public static boolean setFlag(BlockedPhoneListView view, boolean flag) {
        // Stores nothing; it returns the flag as given and does not read the view.
        return flag;
    }

    public static BlockedPhoneAdapter getAdapter(BlockedPhoneListView view) {
        return view.adapter;
    }

    public static PhoneLocator getLookup(BlockedPhoneListView view) {
        return view.lookup;
    }

    public static void refreshList(BlockedPhoneListView view) {
        view.reloadList();
    }


    public class ItemClickListener implements BaseQuickAdapter.OnItemClickListener {
        /**
         * Gives BlockedPhoneItemClickListener a way back to the activity, since that listener
         * receives this object, not the activity.
         */
        public final BlockedPhoneListView listView = BlockedPhoneListView.this;

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The activity's adapter field is used instead of the adapter argument; both are the
            // same object, because the listener is set on that adapter.
            BlockedPhoneModel blockedPhoneModel = BlockedPhoneListView.this.adapter.getItem(position);
            String phoneNumber = NotificationHelper.stripCountryCode(blockedPhoneModel.getNumber());
            String location = "";
            // The location is looked up only for a non-empty number; otherwise the title ends with
            // two spaces and an empty location.
            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                location = lookup.getLocation(phoneNumber);
            }

            BottomSheet.Builder menuDialog = new BottomSheet.Builder(BlockedPhoneListView.this, R.style.BottomSheet_StyleDialog);
            menuDialog.grid();
            menuDialog.title(phoneNumber + "  " + location);
            menuDialog.sheet(R.menu.bplv_item);
            menuDialog.listener(new BlockedPhoneItemClickListener(this, phoneNumber));
            menuDialog.show();

        }
    }


    /**
     * MAIN_ORDERED always queues delivery on the main thread, so the poster is never blocked and
     * the adapter is touched only on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void refreshBlockedPhoneList(BlockedCallEvent event) {
        reloadList();
        Log.d("ccblocker", "refreshBlockedPhoneListView");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up calls blocked while the screen was in the background.
        reloadList();
        // Clear all notifications
        NotificationHelper.cancelAllNotifications(getApplicationContext());


    }

    // 按 _id 排序，载入前 200 条拦截记录
    public final void reloadList() {
        BlockedPhoneAdapter adapter = this.adapter;
        QueryBuilder query = ((CCApp) getApplication()).getBoxStore(getApplicationContext()).boxFor(
                BlockedPhoneModel.class).query();
        // ObjectBox orders ascending by default and find(0, 200) skips none and takes at most 200.
        // With records of _id 1 to 250, the list shows 1 to 200.
        query.order(BlockedPhoneModel_._id);
        Query<BlockedPhoneModel> blockedPhonesQuery = query.build();

        adapter.setNewData(blockedPhonesQuery.find(0L, 200L));

        this.adapter.notifyDataSetChanged();
    }


}
