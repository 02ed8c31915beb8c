// Stand-in for Minecraft's Nameable (class_1275): only what this mod calls.
package net.minecraft;

/** A name, and an optional custom name. */
public interface class_1275 {
    /** getName. */
    class_2561 method_5477();

    /** getCustomName: null when none is set. */
    default class_2561 method_5797() { return null; }
}
