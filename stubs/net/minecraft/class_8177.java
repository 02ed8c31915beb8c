// Stand-in for Minecraft's BlockSetType (class_8177): only what this mod calls.
package net.minecraft;

/** A door's material: whether a hand can open it, and its open and close sounds. */
public class class_8177 {
    /** IRON: only redstone opens it, not a hand. */
    public static final class_8177 field_42819 = new class_8177("iron", false, class_3417.field_14567, class_3417.field_14819);
    public static final class_8177 OAK = new class_8177("oak", true,
            new class_3414(new class_2960("minecraft", "block.wooden_door.open")),
            new class_3414(new class_2960("minecraft", "block.wooden_door.close")));

    private final String name;
    private final boolean canOpenByHand;
    private final class_3414 doorOpen;
    private final class_3414 doorClose;

    public class_8177(String name, boolean canOpenByHand, class_3414 doorOpen, class_3414 doorClose) {
        this.name = name;
        this.canOpenByHand = canOpenByHand;
        this.doorOpen = doorOpen;
        this.doorClose = doorClose;
    }

    public String name() { return name; }
    public boolean canOpenByHand() { return canOpenByHand; }
    public class_3414 doorOpen() { return doorOpen; }
    public class_3414 doorClose() { return doorClose; }

    @Override public String toString() { return "BlockSetType{" + name + "}"; }
}
