// Stand-in for Minecraft's ModifiableWorld (class_1945): only what this mod calls.
package net.minecraft;

/** Something blocks can be set in. */
public interface class_1945 {
    /** setBlockState: true when the state at pos changed. */
    boolean method_8652(class_2338 pos, class_2680 state, int flags);
}
