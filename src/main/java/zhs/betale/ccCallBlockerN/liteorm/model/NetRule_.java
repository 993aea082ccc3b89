/*
 * Describes the NetRule entity to ObjectBox: its names, entity id 2, one Property per field, the
 * id property, the id getter and the cursor factory. NetRuleCursor copies its property ids from
 * here, and each override returns the matching constant or the same literal, so a changed name or
 * id has to agree in both places.
 */
package zhs.betale.ccCallBlockerN.liteorm.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "NetRule". Can be used for QueryBuilder and for referencing DB names.
 */
public final class NetRule_ implements EntityInfo<NetRule> {

    public static final String __DB_NAME = "NetRule";

    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "NetRule";

    public static final Class<NetRule> __ENTITY_CLASS = NetRule.class;

    public static final CursorFactory<NetRule> __CURSOR_FACTORY = new NetRuleCursor.Factory();

    public static final NetRuleIdGetter __ID_GETTER = new NetRuleIdGetter();

    /**
     * __INSTANCE is declared before the Property fields because static fields initialize in order
     * and each Property receives it.
     */
    public static final NetRule_ __INSTANCE = new NetRule_();

    /**
     * The id property sits at position 0 with property id 7; the other fields take ids 1 to 6 in
     * declaration order, and blockcount is the only int.
     */
    public static final Property<NetRule> _id = new Property<>(NetRule_.__INSTANCE, 0, 7, long.class, "_id", true, "_id");

    public static final Property<NetRule> rule = new Property<>(NetRule_.__INSTANCE, 1, 1, String.class, "rule");

    public static final Property<NetRule> rule_descri = new Property<>(NetRule_.__INSTANCE, 2, 2, String.class, "rule_descri");

    public static final Property<NetRule> notes = new Property<>(NetRule_.__INSTANCE, 3, 3, String.class, "notes");

    public static final Property<NetRule> lastupdate = new Property<>(NetRule_.__INSTANCE, 4, 4, String.class, "lastupdate");

    public static final Property<NetRule> blockcount = new Property<>(NetRule_.__INSTANCE, 5, 5, int.class, "blockcount");

    /**
     * Position 6 and id 6; NetRuleCursor writes blockedrule in its second collect call, apart from
     * the other strings.
     */
    public static final Property<NetRule> blockedrule = new Property<>(NetRule_.__INSTANCE, 6, 6, String.class, "blockedrule");

    /**
     * Array order follows each Property's position argument.
     */
    @SuppressWarnings("unchecked")
    public static final Property<NetRule>[] __ALL_PROPERTIES = new Property[]{
            _id,
            rule,
            rule_descri,
            notes,
            lastupdate,
            blockcount,
            blockedrule
    };

    public static final Property<NetRule> __ID_PROPERTY = _id;

    @Override
    public String getEntityName() {
        return "NetRule";
    }

    @Override
    public Class<NetRule> getEntityClass() {
        return __ENTITY_CLASS;
    }

    /**
     * Matches __ENTITY_ID; BlockedPhoneModel_ uses 1.
     */
    @Override
    public int getEntityId() {
        return 2;
    }

    @Override
    public String getDbName() {
        return "NetRule";
    }

    @Override
    public Property<NetRule>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<NetRule> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<NetRule> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<NetRule> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads _id directly; NetRuleCursor.getId goes through this getter.
     */
    static final class NetRuleIdGetter implements IdGetter<NetRule> {
        @Override
        public long getId(NetRule entity) {
            return entity._id;
        }
    }
}
