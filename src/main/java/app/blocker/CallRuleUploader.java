/*
 * Turns a blocking verdict from RuleManager into an upload. When onRules reports a block, it
 * starts UploadNetRules with the wrapped DelayedRuleUpload's number and a "[type]info" label plus
 * a decoded suffix, then trims the cache. Verdicts that don't block do nothing.
 */
package app.blocker;

import android.content.Intent;

import app.update.RuleManager;
import android.util.Base64;
import data.util.FileUtils;
import zhs.betale.ccCallBlockerN.service.UploadNetRules;

public class CallRuleUploader implements RuleManager.RulesCallback {
        public final DelayedRuleUpload target;

        public CallRuleUploader(DelayedRuleUpload target) {
            this.target = target;
        }

        @Override
        public void onRules(boolean isBlock, String type, String info) {
            if (isBlock) {
                Intent addRule = new Intent(CallStateReceiver.getContext(target.receiver), UploadNetRules.class);
                addRule.putExtra("incoming_number", target.number);
                addRule.putExtra("blockedrule","[" + type + "]" + info  + new String(Base64.decode("5qCH6K6w", Base64.DEFAULT)));
                CallStateReceiver.getContext(target.receiver).startService(addRule);
                // Passes the cache directory and a limit of 1048576 bytes (1 MiB) to
                // FileUtils.trimCache, after the upload service has been started.
                FileUtils.trimCache(CallStateReceiver.getContext(target.receiver).getCacheDir(), 1048576L);
            }
        }
    }
