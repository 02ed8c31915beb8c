// Stand-in for Minecraft's NumberFormat (class_9022): only what this mod calls.
package net.minecraft;

/** How an objective's numbers are shown; the mod passes null (the default). */
public interface class_9022 {
}
