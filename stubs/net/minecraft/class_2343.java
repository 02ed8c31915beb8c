// Stand-in for Minecraft's BlockEntityProvider (class_2343): only what this mod calls.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** A block with a block entity: the world creates it when the block is set and ticks it each tick. */
public interface class_2343 {
    /** createBlockEntity */
    @Nullable
    class_2586 method_10123(class_2338 pos, class_2680 state);

    /** getTicker: the code run each tick for the block entity, or null for none. */
    @Nullable
    default <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) { return null; }
}
