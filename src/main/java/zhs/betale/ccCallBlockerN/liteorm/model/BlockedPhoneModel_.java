/*
 * Describes the BlockedPhoneModel entity to ObjectBox: its names, entity id 1, one Property per
 * field, the id property, the id getter and the cursor factory. Each override returns the matching
 * constant or the same literal, and BlockedPhoneModelCursor reads its property ids from here.
 */
package zhs.betale.ccCallBlockerN.liteorm.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "BlockedPhoneModel". Can be used for QueryBuilder and for referencing DB names.
 */
public final class BlockedPhoneModel_ implements EntityInfo<BlockedPhoneModel> {

    public static final String __DB_NAME = "BlockedPhoneModel";

    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "BlockedPhoneModel";

    public static final Class<BlockedPhoneModel> __ENTITY_CLASS = BlockedPhoneModel.class;

    /**
     * Static fields initialize top to bottom, so __INSTANCE has to come before the Property fields
     * that receive it; placed below them, they would be built with null.
     */
    public static final CursorFactory<BlockedPhoneModel> __CURSOR_FACTORY = new BlockedPhoneModelCursor.Factory();

    public static final BlockedPhoneModelIdGetter __ID_GETTER = new BlockedPhoneModelIdGetter();

    public static final BlockedPhoneModel_ __INSTANCE = new BlockedPhoneModel_();

    /**
     * Arguments are the owner, the position in __ALL_PROPERTIES, the property id the cursor reads
     * as .id, the type and the name; true marks the id property, stored under "_id".
     */
    public static final Property<BlockedPhoneModel> _id = new Property<>(BlockedPhoneModel_.__INSTANCE, 0, 5, long.class, "_id", true, "_id");

    public static final Property<BlockedPhoneModel> number = new Property<>(BlockedPhoneModel_.__INSTANCE, 1, 1, String.class, "number");

    public static final Property<BlockedPhoneModel> timestamp = new Property<>(BlockedPhoneModel_.__INSTANCE, 2, 2, long.class, "timestamp");

    public static final Property<BlockedPhoneModel> blockedrule = new Property<>(BlockedPhoneModel_.__INSTANCE, 3, 3, String.class, "blockedrule");

    public static final Property<BlockedPhoneModel> status = new Property<>(BlockedPhoneModel_.__INSTANCE, 4, 4, int.class, "status");

    /**
     * Position 5 but id 6, since ids here need not follow positions; id 5 is _id's, and every id
     * in this entity is distinct.
     */
    public static final Property<BlockedPhoneModel> shouldDisallowCall = new Property<>(BlockedPhoneModel_.__INSTANCE, 5, 6, boolean.class, "shouldDisallowCall");

    public static final Property<BlockedPhoneModel> cardid = new Property<>(BlockedPhoneModel_.__INSTANCE, 6, 7, String.class, "cardid");

    /**
     * Order matches each Property's position argument, so index i holds the property built with
     * position i.
     */
    @SuppressWarnings("unchecked")
    public static final Property<BlockedPhoneModel>[] __ALL_PROPERTIES = new Property[]{
            _id,
            number,
            timestamp,
            blockedrule,
            status,
            shouldDisallowCall,
            cardid
    };

    public static final Property<BlockedPhoneModel> __ID_PROPERTY = _id;

    @Override
    public String getEntityName() {
        return "BlockedPhoneModel";
    }

    @Override
    public Class<BlockedPhoneModel> getEntityClass() {
        return __ENTITY_CLASS;
    }

    /**
     * Returns the same 1 as __ENTITY_ID; NetRule_ uses 2.
     */
    @Override
    public int getEntityId() {
        return 1;
    }

    @Override
    public String getDbName() {
        return "BlockedPhoneModel";
    }

    @Override
    public Property<BlockedPhoneModel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<BlockedPhoneModel> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<BlockedPhoneModel> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<BlockedPhoneModel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class BlockedPhoneModelIdGetter implements IdGetter<BlockedPhoneModel> {
        @Override
        public long getId(BlockedPhoneModel entity) {
            return entity._id;
        }
    }
}
