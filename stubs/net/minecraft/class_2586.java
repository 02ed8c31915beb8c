// Stand-in for Minecraft's BlockEntity (class_2586): only what this mod calls.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Data kept at a block position for a block with an entity. The world sets {@link #field_11863}
 * when it adds the entity and keeps the cached state in step with the block.
 */
public abstract class class_2586 {
    /** world */
    @Nullable
    public class_1937 field_11863;
    /** pos */
    public final class_2338 field_11867;
    private final class_2591<?> type;
    private class_2680 cachedState;
    private boolean removed;
    private int dirtyCount;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.field_11867 = pos;
        this.cachedState = state;
    }

    public class_2591<?> getType() { return type; }
    public class_2338 getPos() { return field_11867; }
    @Nullable public class_1937 getWorld() { return field_11863; }
    public void setWorld(class_1937 world) { this.field_11863 = world; }
    public boolean hasWorld() { return field_11863 != null; }

    /** getCachedState */
    public class_2680 method_11010() { return cachedState; }

    public void setCachedState(class_2680 state) { this.cachedState = state; }

    /** markDirty: the entity's data changed and should be saved. */
    public void method_5431() { dirtyCount++; }

    /** How many times markDirty was called. */
    public int getDirtyCount() { return dirtyCount; }

    /** readNbt: loads the entity's data. */
    public void method_11014(class_2487 nbt) { }

    /** writeNbt: saves the entity's data into nbt. */
    public void method_11007(class_2487 nbt) { }

    /** The entity's data as NBT (what writeNbt writes). */
    public class_2487 createNbt() {
        class_2487 nbt = new class_2487();
        method_11007(nbt);
        return nbt;
    }

    /** toInitialChunkDataNbt: the data sent to clients when they load the chunk; none by default. */
    public class_2487 method_16887() { return new class_2487(); }

    /** toUpdatePacket: the packet sent when the world marks this position for update; none by default. */
    @Nullable
    public class_2596<class_2602> method_38235() { return null; }

    public boolean isRemoved() { return removed; }
    public void markRemoved() { this.removed = true; }
    public void cancelRemoval() { this.removed = false; }

    @Override public String toString() { return getClass().getSimpleName() + "@" + field_11867; }
}
