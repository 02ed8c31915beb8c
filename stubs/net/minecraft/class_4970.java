// Stand-in for Minecraft's AbstractBlock (class_4970): only what this mod calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

/**
 * What every block has: its settings and the hooks the world calls (use, placement checks,
 * added/replaced, scheduled tick, shapes, redstone power). The defaults are the game's: use
 * passes, any position is fine, a full-cube shape, no power.
 */
public abstract class class_4970 {
    protected final class_4970.class_2251 settings;

    public class_4970(class_4970.class_2251 settings) {
        this.settings = settings;
    }

    public class_4970.class_2251 getSettings() { return settings; }

    /** getCodec */
    protected abstract MapCodec<? extends class_2248> method_53969();

    /** createCodec: a codec that makes the block from its settings. */
    protected static <B extends class_2248> MapCodec<B> method_54094(Function<class_4970.class_2251, B> factory) {
        return new MapCodec<>(factory);
    }

    /** getDefaultMapColor: the map colour from the settings (CLEAR unless set). */
    public class_3620 method_26403() { return settings.getMapColor(); }

    /** emitsRedstonePower */
    public boolean method_9506(class_2680 state) { return false; }

    /** getWeakRedstonePower */
    public int method_9524(class_2680 state, class_1922 world, class_2338 pos, class_2350 direction) { return 0; }

    /** getStrongRedstonePower */
    public int method_9603(class_2680 state, class_1922 world, class_2338 pos, class_2350 direction) { return 0; }

    /** getOutlineShape */
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return class_265.FULL_CUBE; }

    /** getCollisionShape: the outline shape, or nothing for a block without collision. */
    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return settings.collidable ? method_9530(state, world, pos, context) : class_265.EMPTY;
    }

    /** onUse: a player right-clicks the block. */
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        return class_1269.field_5811;
    }

    /** onStateReplaced: the state at pos is being replaced by newState; a block entity goes with its block. */
    public void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        if (state.hasBlockEntity() && !state.method_27852(newState.method_26204())) {
            world.removeBlockEntity(pos);
        }
    }

    /** onBlockAdded: the state was just set at pos (oldState was there before). */
    public void method_9615(class_2680 state, class_1937 world, class_2338 pos, class_2680 oldState, boolean notify) { }

    /** canPlaceAt */
    public boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) { return true; }

    /** scheduledTick: a tick scheduled with scheduleBlockTick has come (server worlds only). */
    public void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) { }

    /** getRenderType */
    public class_2464 method_9604(class_2680 state) { return class_2464.field_11458; }

    /** Settings: hardness, map colour, sounds and the like. */
    public static class class_2251 {
        class_3620 mapColor = class_3620.CLEAR;
        float hardness;
        float resistance;
        boolean toolRequired;
        boolean opaque = true;
        boolean collidable = true;
        class_2498 soundGroup = class_2498.STONE;

        /** create */
        public static class_4970.class_2251 method_9637() { return new class_2251(); }

        /** sounds */
        public class_4970.class_2251 method_9626(class_2498 soundGroup) { this.soundGroup = soundGroup; return this; }

        /** strength: hardness and blast resistance. */
        public class_4970.class_2251 method_9632(float strength) { this.hardness = strength; this.resistance = strength; return this; }

        /** nonOpaque */
        public class_4970.class_2251 method_22488() { this.opaque = false; return this; }

        /** requiresTool */
        public class_4970.class_2251 method_29292() { this.toolRequired = true; return this; }

        /** mapColor */
        public class_4970.class_2251 method_31710(class_3620 color) { this.mapColor = color; return this; }

        public class_4970.class_2251 noCollision() { this.collidable = false; this.opaque = false; return this; }

        public class_3620 getMapColor() { return mapColor; }
        public float getHardness() { return hardness; }
        public float getResistance() { return resistance; }
        public boolean isToolRequired() { return toolRequired; }
        public boolean isOpaque() { return opaque; }
        public class_2498 getSoundGroup() { return soundGroup; }
    }

    /** AbstractBlockState: a block with values for its properties. */
    public static abstract class class_4971 extends class_2688<class_2248, class_2680> {
        protected class_4971(class_2248 block, java.util.Map<class_2769<?>, Comparable<?>> entries) {
            super(block, entries);
        }

        /** getBlock */
        public class_2248 method_26204() { return owner; }

        /** isOf */
        public boolean method_27852(class_2248 block) { return owner == block; }

        /** isSideSolidFullSquare: whether this block's collision shape covers the whole face on that side. */
        public boolean method_26206(class_1922 world, class_2338 pos, class_2350 direction) {
            return getCollisionShape(world, pos).isFullSquare(direction);
        }

        public boolean isAir() { return owner == class_2248.AIR; }

        public boolean hasBlockEntity() { return owner instanceof class_2343; }

        public class_3620 getMapColor() { return owner.method_26403(); }

        public class_265 getOutlineShape(class_1922 world, class_2338 pos) {
            return owner.method_9530(asBlockState(), world, pos, class_3726.absent());
        }

        public class_265 getCollisionShape(class_1922 world, class_2338 pos) {
            return owner.method_9549(asBlockState(), world, pos, class_3726.absent());
        }

        public boolean canPlaceAt(class_4538 world, class_2338 pos) { return owner.method_9558(asBlockState(), world, pos); }

        /** Only air is replaced by placing a block in the stand-in. */
        public boolean isReplaceable() { return isAir(); }

        protected class_2680 asBlockState() { return (class_2680) this; }
    }
}
