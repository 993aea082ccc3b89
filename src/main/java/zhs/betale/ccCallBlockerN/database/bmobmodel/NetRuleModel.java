/*
 * Carries one blocking rule as a Bmob record: the rule, the blocked rule, a description, notes, a
 * lastupdate string and a block count. NetRule's copying constructor reads every one of these
 * through the getters here, so the two classes keep matching fields.
 */
package zhs.betale.ccCallBlockerN.database.bmobmodel;

import cn.bmob.v3.BmobObject;

public class NetRuleModel extends BmobObject {
    /**
     * Each key string equals a field name, so rule_descri is the stored name even though its
     * accessors are getDescri and setDescri.
     */
    public static final String KEY_BLOCKEDRULE = "blockedrule";
    public static final String KEY_BLOCK_COUNT = "blockcount";
    public static final String KEY_DESCRI = "rule_descri";
    public static final String KEY_LAST_UPDATE = "lastupdate";
    public static final String KEY_NOTES = "notes";
    public static final String KEY_RULE = "rule";
    public static final String KEY_TYPE = "type";
    public String rule;
    public String blockedrule;
    public String rule_descri;
    public String notes;
    public String lastupdate;
    /**
     * Boxed and null until set; NetRule(NetRuleModel) unboxes it into an int, which throws
     * NullPointerException for a null value.
     */
    public Integer blockcount;

    public NetRuleModel() {
    }

    /**
     * Starts a new rule with notes null and blockcount 1; the descri argument lands in
     * rule_descri.
     */
    public NetRuleModel(String rule, String blockedrule, String descri, String lastupdate) {
        this.rule = rule;
        this.blockedrule = blockedrule;
        this.rule_descri = descri;
        this.notes = null;
        this.lastupdate = lastupdate;
        this.blockcount = 1;
    }

    public Integer getBlockcount() {
        return blockcount;
    }

    public String getBlockedrule() {
        return blockedrule;
    }

    public String getDescri() {
        return rule_descri;
    }

    public String getLastupdate() {
        return lastupdate;
    }

    public String getNotes() {
        return notes;
    }

    public String getRule() {
        return rule;
    }

    public void setBlockcount(Integer blockcount) {
        this.blockcount = blockcount;
    }

    public void setBlockedrule(String blockedrule) {
        this.blockedrule = blockedrule;
    }

    public void setDescri(String descri) {
        this.rule_descri = descri;
    }

    public void setLastupdate(String lastupdate) {
        this.lastupdate = lastupdate;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }
}
