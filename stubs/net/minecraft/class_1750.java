// Stand-in for Minecraft's ItemPlacementContext (class_1750): only what this mod calls.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Where a block item would place its block: the clicked position itself when that is replaceable
 * (air), otherwise the neighbour on the clicked side.
 */
public class class_1750 extends class_1838 {
    private final class_2338 placementPos;
    private final boolean canReplaceExisting;

    public class_1750(class_1838 context) {
        this(context.method_8045(), context.method_8036(), context.getHand(), context.getStack(), context.getHitResult());
    }

    public class_1750(class_1937 world, @Nullable class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        super(world, player, hand, stack, hit);
        this.placementPos = hit.method_17777().method_10093(hit.getSide());
        // The real context uses canReplace(this), which can depend on the item.
        this.canReplaceExisting = world.method_8320(hit.method_17777()).isReplaceable();
    }

    /** getBlockPos: the position the block goes to. */
    @Override
    public class_2338 method_8037() { return canReplaceExisting ? super.method_8037() : placementPos; }

    /** Whether the position the block goes to can take it. */
    public boolean canPlace() { return canReplaceExisting || method_8045().method_8320(method_8037()).isReplaceable(); }
}
