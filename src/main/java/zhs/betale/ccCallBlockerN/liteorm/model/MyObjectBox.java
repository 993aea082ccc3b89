/*
 * builder() hands back a BoxStoreBuilder loaded with the serialized model from getModel() and one
 * descriptor per entity; callers add options and build the store from it. Each id call pairs a
 * local id with a uid, and the uids follow a pattern: entity n gets n×1000, and its property k
 * gets n×1000 + k.
 */
package zhs.betale.ccCallBlockerN.liteorm.model;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.ModelBuilder.EntityBuilder;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/**
 * The store model of the three entities, as ObjectBox's build plugin would generate it: the entity
 * and property ids are those of BlockedPhoneModel_, NetRule_ and RuleModel_.
 */
public class MyObjectBox {

    /**
     * Registers the same three entities that getModel() describes, in the same order.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(BlockedPhoneModel_.__INSTANCE);
        builder.entity(NetRule_.__INSTANCE);
        builder.entity(RuleModel_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Records the highest entity id and its uid, so an added entity would take id 4.
        modelBuilder.lastEntityId(3, 3000L);
        // Zero means the model declares no indexes.
        modelBuilder.lastIndexId(0, 0L);

        EntityBuilder entity = modelBuilder.entity("BlockedPhoneModel");
        // lastPropertyId is the highest property id in use: seven properties here, numbered 1 to
        // 7.
        entity.id(1, 1000L).lastPropertyId(7, 1007L);
        // The store creates objects through the no-arg constructor and then fills their fields, so
        // each entity needs one.
        entity.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        // The key property need not have id 1: here it is id 5, uid 1005.
        entity.property("_id", PropertyType.Long).id(5, 1005L).flags(PropertyFlags.ID);
        entity.property("number", PropertyType.String).id(1, 1001L);
        // NOT_NULL goes on the primitive fields (long, int, boolean), which cannot hold null.
        entity.property("timestamp", PropertyType.Long).id(2, 1002L).flags(PropertyFlags.NOT_NULL);
        entity.property("blockedrule", PropertyType.String).id(3, 1003L);
        entity.property("status", PropertyType.Int).id(4, 1004L).flags(PropertyFlags.NOT_NULL);
        entity.property("shouldDisallowCall", PropertyType.Bool).id(6, 1006L).flags(PropertyFlags.NOT_NULL);
        entity.property("cardid", PropertyType.String).id(7, 1007L);
        entity.entityDone();

        entity = modelBuilder.entity("NetRule");
        entity.id(2, 2000L).lastPropertyId(7, 2007L);
        entity.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        // NetRule's key is its last property, id 7 with uid 2007.
        entity.property("_id", PropertyType.Long).id(7, 2007L).flags(PropertyFlags.ID);
        entity.property("rule", PropertyType.String).id(1, 2001L);
        entity.property("rule_descri", PropertyType.String).id(2, 2002L);
        entity.property("notes", PropertyType.String).id(3, 2003L);
        entity.property("lastupdate", PropertyType.String).id(4, 2004L);
        entity.property("blockcount", PropertyType.Int).id(5, 2005L).flags(PropertyFlags.NOT_NULL);
        entity.property("blockedrule", PropertyType.String).id(6, 2006L);
        entity.entityDone();

        entity = modelBuilder.entity("RuleModel");
        entity.id(3, 3000L).lastPropertyId(4, 3004L);
        entity.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        // RuleModel's key is id 4, uid 3004, after rule, type and description.
        entity.property("_id", PropertyType.Long).id(4, 3004L).flags(PropertyFlags.ID);
        entity.property("rule", PropertyType.String).id(1, 3001L);
        entity.property("type", PropertyType.Int).id(2, 3002L).flags(PropertyFlags.NOT_NULL);
        entity.property("description", PropertyType.String).id(3, 3003L);
        entity.entityDone();

        // Serializes the model into the byte array that the BoxStoreBuilder constructor takes.
        return modelBuilder.build();
    }
}
