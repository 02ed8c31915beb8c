// Stand-in for Minecraft's WorldView (class_4538): only what this mod calls.
package net.minecraft;

/** A readable world: blocks and biomes. */
public interface class_4538 extends class_1922 {
    /** getBiome */
    class_6880<class_1959> method_23753(class_2338 pos);
}
