// Stand-in for Minecraft's Block (class_2248): only what this mod calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import org.jetbrains.annotations.Nullable;

/**
 * A block type: its state manager (built from appendProperties), its default state, placement and
 * the onPlaced hook. {@link #AIR} is what an empty position holds and {@link #STONE} a plain full
 * block for hosts and tests to build on.
 */
public class class_2248 extends class_4970 implements class_1935 {
    public static final MapCodec<class_2248> CODEC = method_54094(class_2248::new);
    public static final class_2248 AIR = new class_2248(class_4970.class_2251.method_9637().noCollision()) {
        @Override public String toString() { return "Block{minecraft:air}"; }
    };
    public static final class_2248 STONE = new class_2248(class_4970.class_2251.method_9637()
            .method_31710(class_3620.STONE_GRAY).method_9632(1.5f).method_29292()) {
        @Override public String toString() { return "Block{minecraft:stone}"; }
    };

    protected final class_2689<class_2248, class_2680> stateManager;
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        this.stateManager = builder.build(class_2680::new);
        method_9590(stateManager.getDefaultState());
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() { return CODEC; }

    /** appendProperties: the block adds its properties here. */
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { }

    /** createCuboidShape: a box given in sixteenths of a block. */
    public static class_265 method_9541(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return new class_265(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0);
    }

    /** getDefaultState */
    public final class_2680 method_9564() { return defaultState; }

    /** setDefaultState */
    protected final void method_9590(class_2680 state) { this.defaultState = state; }

    public class_2689<class_2248, class_2680> getStateManager() { return stateManager; }

    /** isTransparent: light passes unless the shape is a full cube. */
    public boolean method_9579(class_2680 state, class_1922 world, class_2338 pos) {
        return !method_9530(state, world, pos, class_3726.absent()).isFullCube();
    }

    /** getPlacementState: the state to place for this context, or null to refuse. */
    @Nullable
    public class_2680 method_9605(class_1750 ctx) { return method_9564(); }

    /** onPlaced: after a player (or other entity) placed this block from an item stack. */
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) { }

    /** asItem: the block item made for this block, or null. */
    public class_1792 method_8389() { return class_1747.BLOCK_ITEMS.get(this); }

    /**
     * An unregistered block shows its class name here; Minecraft's Block shows the block
     * registry's default id (minecraft:air).
     */
    @Override public String toString() {
        class_2960 id = null;
        try {
            if (class_7923.field_41175 != null) {
                id = class_7923.field_41175.method_10221(this);
                // A defaulted registry answers its default id for blocks it does not hold.
                if (id != null && class_7923.field_41175.method_10223(id) != this) id = null;
            }
        } catch (RuntimeException ignored) {
            // toString must not fail while the registry is being filled.
        }
        return "Block{" + (id != null ? id.toString() : getClass().getName()) + "}";
    }
}
