/*
 * Decides whether an incoming number is blocked and returns the decision as a BlockedPhoneModel.
 * checkPhoneNumber loads rule lists from the ObjectBox store, normalises the number, then tries in
 * order the 20-minute repeat allowance, the time window, the whitelist, custom wildcards, location
 * rules and network rules, stopping at the first that decides. The helpers report through the
 * shared static lastModel instead of their return values, and blocking outcomes also set
 * lastReason and the service block label, so callers read lastModel after calling a helper.
 */
package app.update;

import android.content.Context;
import android.content.SharedPreferences;

import app.blocker.BlockerService;

import app.blocker.db.ContactUtils;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.Property;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import jodd.util.Wildcard;

import zhs.betale.ccCallBlockerN.CCApp;
import zhs.betale.ccCallBlockerN.CCBlockerServiceN;
import zhs.betale.ccCallBlockerN.liteorm.model.BlockedPhoneModel;
import zhs.betale.ccCallBlockerN.liteorm.model.BlockedPhoneModel_;
import zhs.betale.ccCallBlockerN.liteorm.model.NetRule;
import zhs.betale.ccCallBlockerN.liteorm.model.NetRule_;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel;
import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel_;

public final class CallBlockChecker {
    /**
     * Holds the latest decision; checkPhoneNumber returns this same object, and each helper
     * replaces it when it decides.
     */
    public static BlockedPhoneModel lastModel;
    public static final String[] SPAM_KEYWORDS = new String[]{"骚扰电话", "疑似欺诈", "广告推销", "房产中介", "保险理财", "招聘猎头", "响一声", "诈骗电话"};
    /**
     * Set only on blocking outcomes; the repeat-call, whitelist and location-whitelist allowances
     * leave it holding an earlier call's reason.
     */
    public static String lastReason;

    public static BlockedPhoneModel checkPhoneNumber(CCApp ccApp, Context context, SharedPreferences sp, String phoneNumber) {
        // Reset on every call so a previous number's decision cannot leak into this one; a path
        // where no rule decides returns this default model.
        lastModel = new BlockedPhoneModel();
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            // A null or empty number skips every rule and is blocked only when nullphonenum is on,
            // with the reason label also standing in as the number.
            if (sp.getBoolean("nullphonenum", false)) {
                lastReason = "[私人号码]";
                CCBlockerServiceN.setBlockLabel(lastReason);
                lastModel = new BlockedPhoneModel(lastReason, lastReason, System.currentTimeMillis(), true);
            }
            return lastModel;
        }

        // custom (10), white (12) and location (14) rules
        BoxStore store = ccApp.getBoxStore(context);
        Box<RuleModel> ruleBox = store.boxFor(RuleModel.class);
        QueryBuilder<RuleModel> builder = ruleBox.query();
        builder.equal(RuleModel_.type, 10L);
        Query<RuleModel> query = builder.build();
        List<RuleModel> custom = query.find();
        // One built query is reused by swapping the type parameter, giving the three rule lists
        // from a single build.
        query.setParameter(RuleModel_.type, 12L);
        List<RuleModel> white = query.find();
        query.setParameter(RuleModel_.type, 14L);
        List<RuleModel> geo = query.find();

        // All later matching and the contact lookup use the normalised number, e.g.
        // '+8613812345678' is checked as '13812345678'.
        phoneNumber = NotificationHelper.stripCountryCode(phoneNumber);
        boolean isInContacts = ContactUtils.isContactExists(context, phoneNumber);


        // Runs before every blocking rule, so a number with a matching record from the last 20
        // minutes is let through even if a rule would block it.
        if (isRecentRepeatCall(sp, phoneNumber, store)) return lastModel;
        // time interval rule
        if (!isInContacts && sp.getBoolean("period", false)) {
            GregorianCalendar mCalendar = new GregorianCalendar();
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            // Times are compared as minutes since midnight, e.g. 22:30 is 1350; with nothing
            // stored the window is 0 to 420, that is 0:00 to 7:00.
            int currentTime = mCalendar.get(Calendar.HOUR_OF_DAY) * 60 + mCalendar.get(Calendar.MINUTE);
            int startTime = sp.getInt("startTimeHour", 0) * 60 + sp.getInt("startTimeMin", 0);
            int endTime = sp.getInt("endTimeHour", 7) * 60 + sp.getInt("endTimeMin", 0);
            // When end is after start the window is inclusive at both ends; otherwise it wraps
            // midnight, e.g. start 1320 and end 360 block at 1410 and at 300 but not at 720. Equal
            // start and end take the wrapping branch, where every minute matches.
            if (endTime > startTime) {
                if (currentTime >= startTime && currentTime <= endTime) {
                    lastReason = "[时段规则]";
                    CCBlockerServiceN.setBlockLabel(lastReason);
                    lastModel = new BlockedPhoneModel(phoneNumber, lastReason, System.currentTimeMillis(), true);
                }
            } else if (currentTime >= startTime || currentTime <= endTime) {
                lastReason = "[时段规则]";
                CCBlockerServiceN.setBlockLabel(lastReason);
                lastModel = new BlockedPhoneModel(phoneNumber, lastReason, System.currentTimeMillis(), true);
            }

        }
        // The time rule is decided before the whitelist, so a whitelisted non-contact is still
        // blocked inside the window.
        if (lastModel.isShouldDisallowCall()) return lastModel;

        // On a hit, matchWhitelist has already stored an allowing model, which is returned without
        // running any blacklist check.
        if (matchWhitelist(phoneNumber, white)) return lastModel;

        int length = custom.size();
        for (int x = 0; x < length; x++) {
            // Custom patterns are tried in stored order and the first wildcard match blocks, with
            // that pattern recorded in the reason.
            if (Wildcard.match(phoneNumber, custom.get(x).getRule())) {
                lastReason = "[自定黑通配符]" + custom.get(x).getRule();
                CCBlockerServiceN.setBlockLabel(lastReason);
                lastModel = new BlockedPhoneModel(phoneNumber, lastReason, System.currentTimeMillis(), true);
                break;
            }
        }
        if (lastModel.isShouldDisallowCall()) return lastModel;
        lastModel = new BlockedPhoneModel();
        // Location rules run only when at least one exists and the caller is not a contact, unless
        // geocoder_blockcontact extends them to contacts.
        if (geo.size() >= 1 && (sp.getBoolean("geocoder_blockcontact", false) || !isInContacts)) {
            String location = BlockerService.lookupPhoneArea(context, phoneNumber);
            // An empty location, or one equal to the fixed country-wide string, gives no usable
            // area, so the location rules are skipped.
            if (!(location.isEmpty() || location.equals("中国"))) {
                // Mode on, the default, treats location rules as a blacklist where a location
                // containing any rule text blocks; mode off treats them as a whitelist where
                // containment allows and no match blocks with the location as reason.
                if (sp.getBoolean("geocoder_mode", true)) {
                    for (int x = 0, geoLength = geo.size(); x < geoLength; ++x) {
                        final CharSequence pattern = geo.get(x).getRule();
                        if (location.contains(pattern)) {
                            lastReason = "[归属地黑模式]" + pattern;
                            CCBlockerServiceN.setBlockLabel(lastReason);
                            lastModel = new BlockedPhoneModel(phoneNumber, lastReason, System.currentTimeMillis(), true);
                            break;
                        }
                    }
                } else {
                    boolean whitelisted = false;
                    for (int x = 0, geoLength = geo.size(); x < geoLength; ++x) {
                        final CharSequence pattern = geo.get(x).getRule();
                        if (location.contains(pattern)) {
                            // Allowing model; lastReason and the block label are left as they
                            // were.
                            lastModel = new BlockedPhoneModel(phoneNumber, "[归属地白名单]" + pattern, System.currentTimeMillis(), false);
                            whitelisted = true;
                            break;
                        }
                    }
                    if (!whitelisted) {
                        lastReason = "[归属地白模式]" + location;
                        CCBlockerServiceN.setBlockLabel(lastReason);
                        lastModel = new BlockedPhoneModel(phoneNumber, lastReason, System.currentTimeMillis(), true);
                    }
                }
            }
        }
        if (lastModel.isShouldDisallowCall()) return lastModel;

        //net rule
        if (phoneNumber != null && !phoneNumber.isEmpty() && phoneNumber.length() >= 6 && sp.getBoolean("networkblock", true) && !isInContacts) {
            // Network rules apply only to non-contacts of at least six characters with
            // networkblock on; the outcome is read back from lastModel.
            matchNetRule(phoneNumber, store);
        }
        if (lastModel.isShouldDisallowCall()) return lastModel;

        return lastModel;
    }

    /**
     * Stores an allowing model and returns true on the first pattern that equals the number or
     * matches it as a wildcard; a null or empty list returns false.
     */
    public static boolean matchWhitelist(String phoneNumber, List<RuleModel> white) {
        if (white != null) {
            for (int x = 0, whiteLength = white.size(); x < whiteLength; ++x) {
                String pattern = white.get(x).getRule();
                // Exact equality allows without consulting Wildcard.
                if (phoneNumber.equals(pattern) || Wildcard.match(phoneNumber, pattern)) {
                    lastModel = new BlockedPhoneModel(phoneNumber, "[白通配符]" + white.get(x).getRule(),
                            System.currentTimeMillis(), false);
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isRecentRepeatCall(SharedPreferences sp, String phoneNumber, BoxStore store) {
        // With howminutesallow on, the default, any BlockedPhoneModel record whose number ends
        // with this one and whose timestamp lies in the last 20 minutes stores an allowing model
        // and returns true.
        if (sp.getBoolean("howminutesallow", true)) {

            io.objectbox.query.QueryBuilder<BlockedPhoneModel> builder = store.boxFor(BlockedPhoneModel.class).query();
            // number ends with phoneNumber
            Property<BlockedPhoneModel> number = BlockedPhoneModel_.number;
            // Suffix matching lets a stored '+8613812345678' count for a caller normalised to
            // '13812345678'.
            builder.endsWith(number, phoneNumber, QueryBuilder.StringOrder.CASE_INSENSITIVE);
            builder.and();
            // within the last 20 minutes
            Property<BlockedPhoneModel> timestamp = BlockedPhoneModel_.timestamp;
            long now = System.currentTimeMillis();
            // 20 * 60 * 1000 is 1,200,000 ms; the range ends at now, so records stamped later than
            // now do not count.
            builder.between(timestamp, now - (20 * 60 * 1000L), now);

            Query<BlockedPhoneModel> query = builder.build();
            if (query.count() > 0) {
                lastModel = new BlockedPhoneModel(phoneNumber, "20分钟二次来电", System.currentTimeMillis(), false);
                return true;
            }

        }
        return false;
    }

    public static boolean matchNetRule(String phoneNumber, BoxStore store) {
        Box<NetRule> box = store.boxFor(NetRule.class);
        QueryBuilder<NetRule> builder1 = box.query();
        // Only a whole-number, case-insensitive match hits; the first match's blockedrule becomes
        // both the block label and the reason.
        builder1.equal(NetRule_.rule, phoneNumber, QueryBuilder.StringOrder.CASE_INSENSITIVE);
        NetRule result = builder1.build().findFirst();
        if (result == null) {
            return false;
        } else {
            CCBlockerServiceN.setBlockLabel(result.getBlockedrule());
            lastModel = new BlockedPhoneModel(phoneNumber, result.getBlockedrule(), System.currentTimeMillis(), true);
            return true;
        }

    }
}
