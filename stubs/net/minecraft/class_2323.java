// Stand-in for Minecraft's DoorBlock (class_2323): only what this mod calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import org.jetbrains.annotations.Nullable;

/**
 * A two-block-tall door. Placing it sets the lower half facing the way the player looks and then
 * (onPlaced) the upper half above it. Using it by hand, when its set type allows that, toggles
 * OPEN on both halves. Removing one half removes the other.
 */
public class class_2323 extends class_2248 {
    public static final MapCodec<class_2323> CODEC = method_54094(s -> new class_2323(class_8177.OAK, s));

    public static final class_2753 FACING = class_2383.field_11177;
    public static final class_2746 OPEN = class_2741.field_12537;
    public static final class_2754<DoorHinge> HINGE = class_2741.DOOR_HINGE;
    public static final class_2746 POWERED = class_2741.POWERED;
    public static final class_2754<class_2756> HALF = class_2741.field_12533;

    /** Which side the hinge is on, seen from the way the door faces. */
    public enum DoorHinge {
        LEFT, RIGHT;

        @Override public String toString() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    private final class_8177 blockSetType;

    public class_2323(class_8177 type, class_4970.class_2251 settings) {
        super(settings);
        this.blockSetType = type;
        method_9590(stateManager.getDefaultState()
                .method_11657(FACING, class_2350.field_11043)
                .method_11657(OPEN, false)
                .method_11657(HINGE, DoorHinge.LEFT)
                .method_11657(POWERED, false)
                .method_11657(HALF, class_2756.field_12607));
    }

    @Override
    public MapCodec<? extends class_2323> method_53969() { return CODEC; }

    public class_8177 getBlockSetType() { return blockSetType; }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(HALF, FACING, OPEN, HINGE, POWERED);
    }

    /** The lower half, facing the player's horizontal facing; null (no placement) if the block above is taken. */
    @Nullable
    @Override
    public class_2680 method_9605(class_1750 ctx) {
        class_2338 pos = ctx.method_8037();
        class_1937 world = ctx.method_8045();
        if (!world.method_8320(pos.method_10084()).isReplaceable()) return null;
        // POWERED and OPEN are always false here; Minecraft sets both to whether either half's
        // position receives redstone power.
        return method_9564()
                .method_11657(FACING, ctx.method_8042())
                .method_11657(HINGE, hingeFor(ctx))
                .method_11657(POWERED, false)
                .method_11657(OPEN, false)
                .method_11657(HALF, class_2756.field_12607);
    }

    /** The hinge goes on the side of the door's centre line that the player did not click. */
    private DoorHinge hingeFor(class_1750 ctx) {
        // Only the click point decides the hinge here; Minecraft first weighs the neighbouring
        // blocks and doors on either side.
        class_2350 facing = ctx.method_8042();
        class_2338 pos = ctx.method_8037();
        class_243 hit = ctx.getHitPos();
        double dx = hit.x - pos.method_10263();
        double dz = hit.z - pos.method_10260();
        int j = facing.offsetX;
        int k = facing.offsetZ;
        boolean right = (j < 0 && dz < 0.5) || (j > 0 && dz > 0.5) || (k < 0 && dx > 0.5) || (k > 0 && dx < 0.5);
        return right ? DoorHinge.RIGHT : DoorHinge.LEFT;
    }

    /** The upper half stands on the lower one; the lower half needs a solid top face below it. */
    @Override
    public boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
        class_2338 below = pos.method_10074();
        class_2680 belowState = world.method_8320(below);
        return state.method_11654(HALF) == class_2756.field_12607
                ? belowState.method_26206(world, below, class_2350.field_11036)
                : belowState.method_27852(this);
    }

    /** onPlaced: sets the upper half above the placed lower half. */
    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
        world.method_8652(pos.method_10084(), state.method_11657(HALF, class_2756.field_12609), 3);
    }

    /** onUse: toggles OPEN on both halves, unless the set type (iron) cannot be opened by hand. */
    @Override
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        if (!blockSetType.canOpenByHand()) return class_1269.field_5811;
        class_2680 toggled = state.cycle(OPEN);
        boolean open = toggled.method_11654(OPEN);
        setOpenBoth(world, toggled, pos, open);
        world.method_8396(player, pos, open ? blockSetType.doorOpen() : blockSetType.doorClose(), class_3419.field_15245, 1.0f, 1.0f);
        return class_1269.method_29236(world.field_9236);
    }

    public boolean isOpen(class_2680 state) { return state.method_11654(OPEN); }

    /** Sets OPEN on this half and, if it is still this door, on the other half (entity: who did it, or null). */
    public void setOpen(@Nullable class_1297 entity, class_1937 world, class_2680 state, class_2338 pos, boolean open) {
        if (!state.method_27852(this) || state.method_11654(OPEN) == open) return;
        setOpenBoth(world, state.method_11657(OPEN, open), pos, open);
        world.method_8396(null, pos, open ? blockSetType.doorOpen() : blockSetType.doorClose(), class_3419.field_15245, 1.0f, 1.0f);
    }

    private void setOpenBoth(class_1937 world, class_2680 state, class_2338 pos, boolean open) {
        world.method_8652(pos, state, 10);
        class_2338 other = otherHalf(state, pos);
        class_2680 otherState = world.method_8320(other);
        if (otherState.method_27852(this) && otherState.method_11654(HALF) != state.method_11654(HALF)) {
            world.method_8652(other, otherState.method_11657(OPEN, open), 10);
        }
    }

    private static class_2338 otherHalf(class_2680 state, class_2338 pos) {
        return state.method_11654(HALF) == class_2756.field_12607 ? pos.method_10084() : pos.method_10074();
    }

    /** When one half goes (is replaced by another block), the other half goes too. */
    @Override
    public void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        super.method_9536(state, world, pos, newState, moved);
        if (newState.method_27852(this)) return;
        class_2338 other = otherHalf(state, pos);
        class_2680 otherState = world.method_8320(other);
        if (otherState.method_27852(this) && otherState.method_11654(HALF) != state.method_11654(HALF)) {
            world.method_8652(other, class_2248.AIR.method_9564(), 35);
        }
    }
}
