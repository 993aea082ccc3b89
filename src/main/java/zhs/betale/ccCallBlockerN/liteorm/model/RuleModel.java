package zhs.betale.ccCallBlockerN.liteorm.model;

import io.objectbox.annotation.Entity;

/**
 * A user rule: type 10 blocks numbers like the pattern, 12 trusts them, 14 blocks an area name.
 * Its stored form is described by RuleModel_ and RuleModelCursor.
 */
@Entity
public class RuleModel extends BaseModel {

    public String rule;
    public int type;
    public String description;

    public RuleModel() {
    }

    public RuleModel(String rule, int type) {
        this.rule = rule;
        this.type = type;
    }

    public String getRule() {
        return rule;
    }

    public int getType() {
        return type;
    }

    public String getDescri() {
        return description;
    }
}
