package app.ui.listener;

import java.util.List;

import zhs.betale.ccCallBlockerN.liteorm.model.RuleModel;
import zhs.betale.ccCallBlockerN.ui.setting.AdvancedSettings;

/**
 * Typed on List<RuleModel>; all behaviour comes from the superclass.
 */
public class RuleListLoader extends c.d.c.c.a_2<List<RuleModel>> {

    public RuleListLoader(AdvancedSettings settings) {
        super();
    }
}
