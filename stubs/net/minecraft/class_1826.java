// Stand-in for Minecraft's SpawnEggItem (class_1826): only what this mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** A spawn egg: used on a block, it spawns its entity on the clicked side and uses up one egg. */
public class class_1826 extends class_1792 {
    /** SPAWN_EGGS: entity type -> its egg. */
    private static final Map<class_1299<?>, class_1826> SPAWN_EGGS = new LinkedHashMap<>();

    private final class_1299<?> type;
    private final int primaryColor;
    private final int secondaryColor;

    public class_1826(class_1299<? extends class_1308> type, int primaryColor, int secondaryColor, class_1792.class_1793 settings) {
        super(settings);
        this.type = type;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        SPAWN_EGGS.put(type, this);
    }

    /** forEntity: the egg of an entity type, or null. */
    public static class_1826 method_8019(class_1299<?> type) { return SPAWN_EGGS.get(type); }

    /** The entity type this egg spawns. */
    public class_1299<?> getEntityType() { return type; }

    /** getColor: 0 for the primary colour, else the secondary one. */
    public int method_8016(int tintIndex) { return tintIndex == 0 ? primaryColor : secondaryColor; }

    /** useOnBlock: spawns the entity centred on the block beside the clicked face. */
    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 world = context.method_8045();
        if (world.field_9236) return class_1269.field_5812;
        // This stub always uses the neighbouring block; the game uses the clicked block when its
        // collision shape is empty, and it fills spawners.
        class_2338 pos = context.method_8037().method_10093(context.method_8038());
        class_1297 entity = type.method_5883(world);
        if (entity == null) return class_1269.field_5811;
        entity.method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5,
                context.method_8036() != null ? context.method_8036().method_36454() + 180f : 0f, 0f);
        world.method_8649(entity);
        class_1799 stack = context.method_8041();
        if (stack != null) stack.method_7934(1);
        return class_1269.field_21466;
    }
}
