/*
 * Runs one lookup for RuleManager.fetchRules. It rebuilds the URL from the RSA-encrypted base rule
 * and base64 settings, fetches the page with jsoup, and extracts a status text and a span of text.
 * The callback fires from the finally block on whatever thread runs the task, so the caller must
 * switch threads itself before touching UI.
 */
package app.update;

import android.content.Context;

import java.util.ArrayList;

import android.util.Base64;
import com.orhanobut.logger.Logger;
import common.text.builder.helpers.Strings;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Fetches one page for a number and tests the first status element against
 * CallBlockChecker.SPAM_KEYWORDS. On a match it cuts a span out of the first version element. It always
 * reports through the callback.
 */
public class RuleFetchTask implements Runnable {
    public final Context context;
    /**
     * RSA-encrypted base64 base URL, recovered through RuleManager.decrypt; the other string
     * settings below are plain base64 and are decoded where they are used.
     */
    public final String parseRule;
    public final String number;
    public final String pathSuffix;
    public final String userAgent;
    public final String statusSelector;
    public final String versionSelector;
    public final String versionStart;
    public final String versionEnd;
    public final RuleManager.RulesCallback callback;

    public RuleFetchTask(@SuppressWarnings("unused") RuleManager owner, Context context, String parseRule, String number, String pathSuffix, String userAgent, String statusSelector, String versionSelector, String versionStart, String versionEnd, RuleManager.RulesCallback callback) {
        this.context = context;
        this.parseRule = parseRule;
        this.number = number;
        this.pathSuffix = pathSuffix;
        this.userAgent = userAgent;
        this.statusSelector = statusSelector;
        this.versionSelector = versionSelector;
        this.versionStart = versionStart;
        this.versionEnd = versionEnd;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A fixed segment joined between the number and the decoded path suffix.
        String urlPart = new String(Base64.decode("K+eUteivneWPt+eggQ==", Base64.DEFAULT));
        boolean status = false;
        String msg = null;
        String addtime0 = null;

        try {
            // If decrypt returns null, concatenation turns it into the text null and leaves no
            // usable URL; every exception in this block is swallowed, leaving status false.
            String url = RuleManager.decrypt(context, parseRule) + number + urlPart + new String(Base64.decode(pathSuffix, Base64.DEFAULT));
            Connection jsoup = Jsoup.connect(url);
            jsoup.userAgent(userAgent);
            jsoup.timeout(4000);

            Element element = jsoup.get();

            ArrayList<Element> elements;
            elements = element.select(new String(Base64.decode(statusSelector, Base64.DEFAULT)));
            // Only the first matching element is read; with no match, msg stays null and status
            // stays false.
            if (!elements.isEmpty()) {
                Element ele = elements.get(0);
                msg = ele.text();

                boolean findMsg = false;
                // A match is any keyword that appears as a substring of the status text.
                for (String keyword : CallBlockChecker.SPAM_KEYWORDS) {
                    if (msg.contains(keyword)) {
                        findMsg = true;
                        break;
                    }
                }
                status = findMsg;
            }

            if (status) {
                try {
                    elements = element.select(new String(Base64.decode(versionSelector, Base64.DEFAULT)));
                    if (!elements.isEmpty()) {
                        Element ele = elements.get(0);
                        addtime0 = ele.text();

                        int start = addtime0.indexOf(new String(Base64.decode(versionStart, Base64.DEFAULT)));
                        int end = addtime0.indexOf(new String(Base64.decode(versionEnd, Base64.DEFAULT)));
                        // indexOf gives -1 for a missing marker, so start+1 becomes 0. One
                        // character after the start marker and one before the end marker are
                        // dropped: for text abXcdeYf with markers X and Y, start is 2 and end is
                        // 6, so substring(3, 5) gives cd.
                        addtime0 = addtime0.substring(start + 1, end - 1);

                        if (addtime0.isEmpty()) {
                            addtime0 = "1";
                        }
                    }
                } catch (Exception e) {
                    // If the cut throws, for example when end-1 falls before start+1, addtime0
                    // still holds the whole element text, and only a null or empty value becomes
                    // 1.
                    if (null == addtime0 || addtime0.isEmpty()) {
                        addtime0 = "1";
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            // Always called, even after a failed fetch, with addtime0 joined to a fixed decoded
            // suffix.
            callback.onRules(status, msg, Strings.concat(addtime0, new String(Base64.decode("MA==", Base64.DEFAULT))));
            Logger.d("%s - %s - %s - %s0", number, status, msg, addtime0);
        }
    }
}
