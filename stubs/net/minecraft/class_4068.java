// Stand-in for Minecraft's Drawable (class_4068): only what this mod calls.
package net.minecraft;

/** Something drawn each frame. */
@FunctionalInterface
public interface class_4068 {
    /** render */
    void method_25394(class_332 context, int mouseX, int mouseY, float delta);
}
