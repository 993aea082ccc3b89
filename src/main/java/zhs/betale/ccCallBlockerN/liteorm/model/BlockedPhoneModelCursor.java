/*
 * Writes BlockedPhoneModel objects into an ObjectBox store: put gathers every field into one
 * collect313311 call under property ids cached from BlockedPhoneModel_, and the returned id goes
 * back into the entity. Factory is what BlockedPhoneModel_.getCursorFactory returns, so the store
 * can open this cursor within a transaction.
 */
package zhs.betale.ccCallBlockerN.liteorm.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor implementation for "BlockedPhoneModel" entity.
 */
public final class BlockedPhoneModelCursor extends Cursor<BlockedPhoneModel> {


    /**
     * Copied from BlockedPhoneModel_ once when this class loads, so each put reuses them without
     * looking them up.
     */
    public static final BlockedPhoneModel_.BlockedPhoneModelIdGetter idGetter = BlockedPhoneModel_.__ID_GETTER;
    public static final int numberId = BlockedPhoneModel_.number.id;
    public static final int timestampId = BlockedPhoneModel_.timestamp.id;
    public static final int blockedruleId = BlockedPhoneModel_.blockedrule.id;
    public static final int statusId = BlockedPhoneModel_.status.id;
    public static final int shouldDisallowCallId = BlockedPhoneModel_.shouldDisallowCall.id;
    public static final int cardidId = BlockedPhoneModel_.cardid.id;

    public BlockedPhoneModelCursor(Transaction tx, long cursor, BoxStore store) {
        super(tx, cursor, BlockedPhoneModel_.__INSTANCE, store);
    }

    @Override
    public final long getId(BlockedPhoneModel entity) {
        return idGetter.getId(entity);
    }

    @Override
    public final long put(BlockedPhoneModel entity) {
        String number = entity.number;
        // A null string gets id 0, which leaves that slot unused so the value is left out of the
        // stored object.
        int __id1 = number != null ? numberId : 0;
        String blockedrule = entity.blockedrule;
        int __id2 = blockedrule != null ? blockedruleId : 0;
        String cardid = entity.cardid;
        int __id3 = cardid != null ? cardidId : 0;

        // flags 3: first and complete put in one call
        long insertedId = collect313311(cursor, entity._id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, __id1, number, __id2, blockedrule, __id3, cardid,
                0, null,
                timestampId, entity.timestamp,
                statusId, entity.status,
                shouldDisallowCallId, entity.shouldDisallowCall ? 1L : 0L,
                0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Writing back the id means a later put of the same object updates it instead of adding
        // another.
        entity._id = insertedId;
        return insertedId;
    }

    static final class Factory implements CursorFactory<BlockedPhoneModel> {
        @Override
        public Cursor<BlockedPhoneModel> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new BlockedPhoneModelCursor(tx, cursor, boxStore);
        }
    }
}
