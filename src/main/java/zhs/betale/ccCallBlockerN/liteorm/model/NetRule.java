/*
 * Stores a rule as an ObjectBox entity with the same fields as the Bmob NetRuleModel, but with a
 * primitive int blockcount that starts at 0. Its constructors cover an empty object, explicit
 * values, a copy of a NetRuleModel and a two-string array; NetRuleCursor writes the result into
 * the store.
 */
package zhs.betale.ccCallBlockerN.liteorm.model;

import io.objectbox.annotation.Entity;

import zhs.betale.ccCallBlockerN.database.bmobmodel.NetRuleModel;

@Entity
public class NetRule extends BaseModel {

    /**
     * These key strings repeat those in NetRuleModel and equal the field names here.
     */
    public static final String KEY_ID=BaseModel.KEY_ID;
    public static final String KEY_RULE="rule";
    public static final String KEY_BLOCKEDRULE="blockedrule";
    public static final String KEY_DESCRI="rule_descri";
    public static final String KEY_NOTES="notes";
    public static final String KEY_LAST_UPDATE="lastupdate";
    public static final String KEY_BLOCK_COUNT="blockcount";

    public static final String KEY_TYPE="type";


    public String rule;
    public String rule_descri;
    public String notes;
    public String lastupdate;

    public int blockcount;

    public String blockedrule;

    public NetRule() {
    }

    /**
     * Sets notes to null and blockcount to 1; _id stays 0 until NetRuleCursor.put writes back the
     * assigned id.
     */
    public NetRule(String rule, String blockedrule, String rule_descri, String lastupdate) {
        this.rule = rule;
        this.rule_descri = rule_descri;
        this.notes = null;
        this.lastupdate = lastupdate;
        this.blockcount = 1;
        this.blockedrule = blockedrule;
    }



    /**
     * Copies all six fields; getBlockcount returns an Integer, so a null count throws
     * NullPointerException while unboxing into the int.
     */
    public NetRule(NetRuleModel netruleN) {
        rule = netruleN.getRule();
        rule_descri = netruleN.getDescri();
        notes= netruleN.getNotes();
        lastupdate = netruleN.getLastupdate();
        blockcount =netruleN.getBlockcount();
        blockedrule = netruleN.getBlockedrule();
    }

    /**
     * Reads only fields[0] and fields[1], e.g. {"a","b","c"} gives rule "a" and blockedrule "b";
     * fewer than two entries throw ArrayIndexOutOfBoundsException, and the other fields keep null
     * or 0.
     */
    public NetRule(String[] fields){
        this.rule=fields[0];this.blockedrule=fields[1];
    }

    public int getBlockcount() {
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

    public void setBlockcount(int blockcount) {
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
