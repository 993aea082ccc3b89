/*
 * Writes NetRule objects into an ObjectBox store in two collect calls, since its five strings
 * exceed the three string slots of collect313311 alone. Property ids are cached from NetRule_,
 * null strings are skipped with id 0, and the id returned by the second call goes back into the
 * entity.
 */
package zhs.betale.ccCallBlockerN.liteorm.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor implementation for "NetRule" entity.
 */
public final class NetRuleCursor extends Cursor<NetRule> {


    public static final NetRule_.NetRuleIdGetter idGetter = NetRule_.__ID_GETTER;
    public static final int ruleId = NetRule_.rule.id;
    public static final int ruleDescriId = NetRule_.rule_descri.id;
    public static final int notesId = NetRule_.notes.id;
    public static final int lastupdateId = NetRule_.lastupdate.id;
    public static final int blockcountId = NetRule_.blockcount.id;
    public static final int blockedruleId = NetRule_.blockedrule.id;

    public NetRuleCursor(Transaction tx, long cursor, BoxStore store) {
        super(tx, cursor, NetRule_.__INSTANCE, store);
    }

    @Override
    public final long getId(NetRule entity) {
        return idGetter.getId(entity);
    }

    @Override
    public final long put(NetRule entity) {
        // These four strings go to collect400000, which has room for exactly four; a null one gets
        // id 0 and is left out.
        String rule = entity.rule;
        int __id1 = rule != null ? ruleId : 0;
        String rule_descri = entity.rule_descri;
        int __id2 = rule_descri != null ? ruleDescriId : 0;
        String notes = entity.notes;
        int __id3 = notes != null ? notesId : 0;
        String lastupdate = entity.lastupdate;
        int __id4 = lastupdate != null ? lastupdateId : 0;

        // first part of the put (flags 1), completed by the call below (flags 2)
        collect400000(cursor, 0L, PUT_FLAG_FIRST,
                __id1, rule,
                __id2, rule_descri,
                __id3, notes,
                __id4, lastupdate);
        // The fifth string and blockcount ride in the completing call; blockcount fills the first
        // long slot, widened from int.
        String blockedrule = entity.blockedrule;
        int __id5 = blockedrule != null ? blockedruleId : 0;
        // Only this call gets the entity's _id, and its return value is the id actually used, e.g.
        // a fresh id when _id was 0.
        long pk = collect313311(cursor, entity._id, PUT_FLAG_COMPLETE, __id5, blockedrule,
                0, null, 0, null, 0, null, blockcountId, entity.blockcount, 0, 0L, 0, 0L,
                0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        entity._id = pk;
        return pk;
    }

    static final class Factory implements CursorFactory<NetRule> {
        @Override
        public Cursor<NetRule> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new NetRuleCursor(tx, cursor, boxStore);
        }
    }
}
