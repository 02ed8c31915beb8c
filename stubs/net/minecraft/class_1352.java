// Stand-in for Minecraft's Goal (class_1352): only what this mod calls.
package net.minecraft;

/** An AI goal (recorded; no AI runs here). */
public abstract class class_1352 {
}
