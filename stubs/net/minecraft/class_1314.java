// Stand-in for Minecraft's PathAwareEntity (class_1314): only what this mod calls.
package net.minecraft;

/** A mob that could path-find (no path finding here). */
public abstract class class_1314 extends class_1308 {
    protected class_1314(class_1299<? extends class_1314> type, class_1937 world) {
        super(type, world);
    }
}
