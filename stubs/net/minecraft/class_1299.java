// Stand-in for Minecraft's EntityType (class_1299): only what this mod calls.
package net.minecraft;

import java.util.Optional;

/** An entity type: creates its entities through its factory; named by its registry id. */
public class class_1299<T extends class_1297> {
    /** PLAYER (players are not created through the type). */
    public static final class_1299<class_1657> field_6097 = class_2378.method_10230(class_7923.field_41177,
            new class_2960("minecraft", "player"), new class_1299<class_1657>(null, class_4048.method_18385(0.6f, 1.8f)));
    /** ITEM (item entities are made by dropping a stack). */
    public static final class_1299<class_1542> field_6052 = class_2378.method_10230(class_7923.field_41177,
            new class_2960("minecraft", "item"), new class_1299<class_1542>(null, class_4048.method_18385(0.25f, 0.25f)));

    private final class_1299.class_4049<T> factory;
    private final class_4048 dimensions;

    public class_1299(class_1299.class_4049<T> factory, class_4048 dimensions) {
        this.factory = factory;
        this.dimensions = dimensions;
    }

    /** create(world): a new entity of this type, not yet spawned; null when the type has no factory. */
    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.create(this, world);
    }

    /** getDimensions. */
    public class_4048 method_18386() { return dimensions; }

    /** getName: the path of the type's registry id, e.g. "bank_teller". */
    public class_2561 method_5897() {
        class_2960 id = class_7923.field_41177.method_10221(this);
        // The real getName gives translatable text from the type's translation key; this stub
        // gives the literal registry path.
        return class_2561.method_43470(id != null ? id.method_12832() : "entity");
    }

    /**
     * Recreates an entity saved with {@link class_1297#saveNbt}: the type from "id", then the
     * entity's own data; empty when the id is unknown.
     */
    public static Optional<class_1297> loadEntity(class_2487 nbt, class_1937 world) {
        class_2960 id = new class_2960(nbt.method_10558("id"));
        if (!class_7923.field_41177.method_10250(id)) return Optional.empty();
        class_1297 entity = class_7923.field_41177.method_10223(id).method_5883(world);
        if (entity == null) return Optional.empty();
        entity.method_5651(nbt);
        return Optional.of(entity);
    }

    @Override public String toString() { return "EntityType[" + class_7923.field_41177.method_10221(this) + "]"; }

    /** EntityType.EntityFactory. */
    @FunctionalInterface
    public static interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
