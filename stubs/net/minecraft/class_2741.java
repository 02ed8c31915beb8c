// Stand-in for Minecraft's Properties (class_2741): only what this mod calls.
package net.minecraft;

/** The shared block state properties. */
public class class_2741 {
    /** HORIZONTAL_FACING: north, east, south, west (north is the first value). */
    public static final class_2753 field_12481 = class_2753.of("facing",
            class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039);
    /** DOUBLE_BLOCK_HALF: upper, lower. */
    public static final class_2754<class_2756> field_12533 = class_2754.of("half", class_2756.class);
    /** OPEN */
    public static final class_2746 field_12537 = class_2746.of("open");

    // Used by doors; the mod does not name them.
    public static final class_2746 POWERED = class_2746.of("powered");
    public static final class_2754<class_2323.DoorHinge> DOOR_HINGE = class_2754.of("hinge", class_2323.DoorHinge.class);
}
