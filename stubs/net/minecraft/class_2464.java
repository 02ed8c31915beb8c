// Stand-in for Minecraft's BlockRenderType (class_2464): only what this mod calls.
package net.minecraft;

/** How a block is drawn; MODEL (field_11458) is the only one the mod names. */
public enum class_2464 {
    field_11458;
}
