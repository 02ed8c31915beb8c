// Stand-in for Minecraft's BlockEntityUpdateS2CPacket (class_2622): only what this mod calls.
package net.minecraft;

/** A block entity's data for clients: its position, type and initial chunk data NBT. */
public class class_2622 implements class_2596<class_2602> {
    private final class_2338 pos;
    private final class_2591<?> type;
    private final class_2487 nbt;

    public class_2622(class_2338 pos, class_2591<?> type, class_2487 nbt) {
        this.pos = pos;
        this.type = type;
        this.nbt = nbt;
    }

    /** create: from the block entity's toInitialChunkDataNbt. */
    public static class_2622 method_38585(class_2586 blockEntity) {
        return new class_2622(blockEntity.field_11867, blockEntity.getType(), blockEntity.method_16887());
    }

    public class_2338 getPos() { return pos; }
    public class_2591<?> getBlockEntityType() { return type; }
    public class_2487 getNbt() { return nbt; }
}
