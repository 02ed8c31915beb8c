// Stand-in for Minecraft's BlockHitResult (class_3965): only what this mod calls.
package net.minecraft;

/** Where a player's click met a block: the exact point, the face clicked and the block position. */
public class class_3965 {
    private final class_243 pos;
    private final class_2350 side;
    private final class_2338 blockPos;
    private final boolean insideBlock;

    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) {
        this.pos = pos;
        this.side = side;
        this.blockPos = blockPos;
        this.insideBlock = insideBlock;
    }

    /** getBlockPos */
    public class_2338 method_17777() { return blockPos; }

    public class_2350 getSide() { return side; }
    public class_243 getPos() { return pos; }
    public boolean isInsideBlock() { return insideBlock; }
}
