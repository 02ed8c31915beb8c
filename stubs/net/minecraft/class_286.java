// Stand-in for Minecraft's BufferRenderer (class_286): only what this mod calls.
package net.minecraft;

/** Draws built buffers: nothing is drawn here. */
public class class_286 {
    /** drawWithGlobalProgram */
    public static void method_43433(class_287.class_7433 buffer) { }
}
