/*
 * Gson type token that captures the generic List of RuleModel, which a plain class literal cannot
 * express.
 */
package app.ui.listener;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel;
import zhs.betale.ccCallBlockerN.ui.setting.AdvancedSettings;

public class RuleListType extends TypeToken<List<RuleModel>> {

    public RuleListType(AdvancedSettings settings) {
        super();
    }
}
