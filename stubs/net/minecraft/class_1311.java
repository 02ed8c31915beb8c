// Stand-in for Minecraft's SpawnGroup (class_1311): only what this mod calls.
package net.minecraft;

/** MISC. */
public enum class_1311 {
    /**
     * Only MISC here; the real enum has more groups.
     */
    field_17715;
}
