// Stand-in for Minecraft's ItemEntity (class_1542): only what this mod calls.
package net.minecraft;

/** An item stack lying in the world. No physics and no pickup. */
public class class_1542 extends class_1297 {
    private final class_1799 stack;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(class_1299.field_6052, world);
        method_5814(x, y, z);
        this.stack = stack;
    }

    /** getStack. */
    public class_1799 method_6983() { return stack; }
}
