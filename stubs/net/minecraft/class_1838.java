// Stand-in for Minecraft's ItemUsageContext (class_1838): only what this mod calls.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** An item used on a block: world, player, hand, stack and where the click hit. */
public class class_1838 {
    private final class_1937 world;
    @Nullable private final class_1657 player;
    private final class_1268 hand;
    private final class_1799 stack;
    private final class_3965 hit;

    public class_1838(class_1657 player, class_1268 hand, class_3965 hit) {
        this(player.method_37908(), player, hand, player.method_5998(hand), hit);
    }

    public class_1838(class_1937 world, @Nullable class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        this.world = world;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.hit = hit;
    }

    /** getPlayer */
    @Nullable
    public class_1657 method_8036() { return player; }

    /** getBlockPos: the block clicked. */
    public class_2338 method_8037() { return hit.method_17777(); }

    /** getSide: the face clicked. */
    public class_2350 method_8038() { return hit.getSide(); }

    /** getHorizontalPlayerFacing: the horizontal direction the player looks (north without a player). */
    public class_2350 method_8042() { return player == null ? class_2350.field_11043 : class_2350.fromRotation(player.method_36454()); }

    /** getWorld */
    public class_1937 method_8045() { return world; }

    /** getStack: the stack used. */
    public class_1799 method_8041() { return stack; }

    public class_1799 getStack() { return stack; }
    public class_1268 getHand() { return hand; }
    public class_243 getHitPos() { return hit.getPos(); }
    public class_3965 getHitResult() { return hit; }
}
