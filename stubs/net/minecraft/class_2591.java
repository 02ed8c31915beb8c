// Stand-in for Minecraft's BlockEntityType (class_2591): only what this mod calls.
package net.minecraft;

import java.util.Set;

/** A kind of block entity: how to make one, and the blocks that may have it. */
public class class_2591<T extends class_2586> {
    private final class_2591.class_5559<? extends T> factory;
    private final Set<class_2248> blocks;

    public class_2591(class_2591.class_5559<? extends T> factory, class_2248... blocks) {
        this.factory = factory;
        this.blocks = Set.of(blocks);
    }

    /** instantiate */
    public T method_11032(class_2338 pos, class_2680 state) { return factory.create(pos, state); }

    /** Whether a block entity of this type belongs with this state's block. */
    public boolean supports(class_2680 state) { return blocks.contains(state.method_26204()); }

    public Set<class_2248> getBlocks() { return blocks; }

    /** BlockEntityFactory */
    @FunctionalInterface
    public static interface class_5559<T extends class_2586> {
        T create(class_2338 pos, class_2680 state);
    }
}
