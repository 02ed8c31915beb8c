// Stand-in for Minecraft's BlockItem (class_1747): only what this mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The item of a block. Used on a block it places its block as the game does: the placement
 * context picks the position, the block's getPlacementState picks the state (null refuses), the
 * state must be allowed there (canPlaceAt), the world sets it, the block's onPlaced runs, and one
 * item is used up.
 */
public class class_1747 extends class_1792 {
    /** Block to its item, as the game's Item.BLOCK_ITEMS (filled by the block items made). */
    public static final Map<class_2248, class_1792> BLOCK_ITEMS = new HashMap<>();

    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        BLOCK_ITEMS.put(block, this);
    }

    public class_2248 getBlock() { return block; }

    /** useOnBlock: places the block. */
    @Override
    public class_1269 method_7884(class_1838 context) {
        return place(new class_1750(context));
    }

    public class_1269 place(class_1750 ctx) {
        if (!ctx.canPlace()) return class_1269.field_5814;
        class_2680 state = getPlacementState(ctx);
        if (state == null) return class_1269.field_5814;
        if (!place(ctx, state)) return class_1269.field_5814;
        class_1937 world = ctx.method_8045();
        class_2338 pos = ctx.method_8037();
        class_1657 player = ctx.method_8036();
        class_1799 stack = ctx.getStack();
        class_2680 placed = world.method_8320(pos);
        if (placed.method_27852(state.method_26204())) {
            placed.method_26204().method_9567(world, pos, placed, player, stack);
        }
        class_2498 sounds = placed.method_26204().getSettings().getSoundGroup();
        world.method_8396(player, pos, sounds.getPlaceSound(), class_3419.field_15245, (sounds.volume + 1.0f) / 2.0f, sounds.pitch * 0.8f);
        // The real BlockItem keeps the item for a player in creative mode; this stub always uses
        // one up.
        stack.method_7934(1);
        return class_1269.method_29236(world.field_9236);
    }

    /** The block's placement state, if it may stand there. */
    @Nullable
    protected class_2680 getPlacementState(class_1750 ctx) {
        class_2680 state = block.method_9605(ctx);
        return state != null && state.canPlaceAt(ctx.method_8045(), ctx.method_8037()) ? state : null;
    }

    /** Sets the state in the world. */
    protected boolean place(class_1750 ctx, class_2680 state) {
        return ctx.method_8045().method_8652(ctx.method_8037(), state, 11);
    }
}
