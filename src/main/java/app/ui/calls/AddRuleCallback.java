/*
 * Closes the add-rule screen once the insert attempt reports back. It shows a short toast saying
 * whether an equal rule already existed or a new one was added, posts a RulesChangedEvent so
 * subscribers can reload, then finishes the activity.
 */
package app.ui.calls;

import android.app.Application;
import android.widget.Toast;

import java.util.List;

import blocklist.callback.BlockListCallback;
import app.blocker.core.event.bus.RulesChangedEvent;
import org.greenrobot.eventbus.EventBus;
import zhs.betale.ccCallBlockerN.liteorm.model.BlockedPhoneModel;
import zhs.betale.ccCallBlockerN.ui.AddressFormInbox;

public class AddRuleCallback implements BlockListCallback {
    public final AddressFormInbox inbox;

    public AddRuleCallback(AddressFormInbox activity) {
        this.inbox = activity;
    }

    @Override
    public void onResult(boolean exists, List<BlockedPhoneModel> items) {

        // The toast uses the application context, which stays valid after the activity is finished
        // below.
        Application application = inbox.getApplication();

        Toast.makeText(application, exists ? "已存在相同规则" : "成功添加规则", Toast.LENGTH_SHORT).show();


        // The event is posted in both cases, including when nothing was inserted.
        EventBus.getDefault().post(new RulesChangedEvent());


        inbox.finish();
    }
}
