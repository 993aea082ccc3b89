/*
 * Describes the RuleModel entity to ObjectBox: its entity id 3, its four stored properties, which
 * property is the primary key, how cursors are created and how an entity's id is read. Each getter
 * returns a static constant or a fixed literal, so every instance reports the same metadata as
 * __INSTANCE.
 */
package zhs.betale.ccCallBlockerN.liteorm.model;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

public final class RuleModel_ implements EntityInfo<RuleModel> {

    public static final String __DB_NAME = "RuleModel";

    public static final int __ENTITY_ID = 3;

    public static final String __ENTITY_NAME = "RuleModel";

    public static final RuleModel_ __INSTANCE = new RuleModel_();

    // Properties
    public static final Property<RuleModel> _id = new Property<>(__INSTANCE, 0, 4, Long.TYPE, "_id", true, "_id");
    public static final Property<RuleModel> rule = new Property<>(__INSTANCE, 1, 1, String.class, "rule");
    public static final Property<RuleModel> type = new Property<>(__INSTANCE, 2, 2, Integer.TYPE, "type");
    public static final Property<RuleModel> description = new Property<>(__INSTANCE, 3, 3, String.class,
            "description");

    @SuppressWarnings("unchecked")
    public Property<RuleModel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public static final Class<RuleModel> __ENTITY_CLASS = RuleModel.class;

    public Class<RuleModel> getEntityClass() {
        return __ENTITY_CLASS;
    }

    /** DB name. */
    @SuppressWarnings("SpellCheckingInspection")
    public String getDbName() {
        return "RuleModel";
    }

    /** ID / primary key property. */
    public Property<RuleModel> getIdProperty() {
        return __ID_PROPERTY;
    }

    /**
     * The order matches positions 0 to 3 given to the properties above. getAllProperties returns
     * this array itself, so every caller shares one array.
     */
    public static final Property<RuleModel>[] __ALL_PROPERTIES = new Property[]{
            _id,
            rule,
            type,
            description
    };

    public static final Property<RuleModel> __ID_PROPERTY = _id;

    public String getEntityName() {
        return "RuleModel";
    }

    public RuleModel_() {
    }

    public CursorFactory<RuleModel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }
    public static final CursorFactory<RuleModel> __CURSOR_FACTORY = new RuleModelCursor.Factory();

    public int getEntityId() {
        return 3;
    }

    public IdGetter<RuleModel> getIdGetter() {
        return __ID_GETTER;
    }

    public static final RuleModelIdGetter __ID_GETTER = new RuleModelIdGetter();

    /**
     * Reads the public _id field straight from the entity, with no lookup.
     */
    static final class RuleModelIdGetter implements IdGetter<RuleModel> {
        public RuleModelIdGetter() {
        }

        @Override
        public long getId(RuleModel entity) {
            return entity._id;
        }
    }
}
