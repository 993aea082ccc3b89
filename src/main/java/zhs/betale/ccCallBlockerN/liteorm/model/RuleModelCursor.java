/*
 * Writes RuleModel objects into an ObjectBox store: put passes rule, description and type to one
 * collect313311 call under property ids cached from RuleModel_, then stores the returned id in the
 * entity. Factory lets the store create this cursor for a transaction.
 */
package zhs.betale.ccCallBlockerN.liteorm.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor implementation for "RuleModel" entity.
 */
public final class RuleModelCursor extends Cursor<RuleModel> {


    /**
     * Taken from RuleModel_ when this class loads and reused by every put.
     */
    public static final RuleModel_.RuleModelIdGetter idGetter = RuleModel_.__ID_GETTER;
    public static final int ruleId = RuleModel_.rule.id;
    public static final int typeId = RuleModel_.type.id;
    public static final int descriptionId = RuleModel_.description.id;

    public RuleModelCursor(Transaction tx, long cursor, BoxStore store) {
        super(tx, cursor, RuleModel_.__INSTANCE, store);
    }

    @Override
    public final long getId(RuleModel entity) {
        return idGetter.getId(entity);
    }

    /**
     * Two strings and one scalar fit a single collect313311 call, so PUT_FLAG_FIRST |
     * PUT_FLAG_COMPLETE completes the put at once. A null string gets id 0 and is left absent.
     */
    @Override
    public final long put(RuleModel entity) {
        String rule = entity.rule;
        int __id1 = rule != null ? ruleId : 0;
        String description = entity.description;
        int __id2 = description != null ? descriptionId : 0;

        // The third string and the byte-array slots stay unused with id 0, and type goes into the
        // first long slot.
        long insertedId = collect313311(cursor, entity._id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, rule,
                __id2, description,
                0, null,
                0, null,
                typeId, entity.type,
                0, 0L, 0, 0L,
                0, 0, 0, 0,
                0, 0,
                0, 0.0F,
                0, 0.0);
        // Writing back the id lets a second put of the same object update it rather than insert a
        // copy.
        entity._id = insertedId;
        return insertedId;
    }

    static final class Factory implements CursorFactory<RuleModel> {
        @Override
        public Cursor<RuleModel> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new RuleModelCursor(tx, cursor, boxStore);
        }
    }
}
