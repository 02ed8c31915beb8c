// Stand-in for Minecraft's MathHelper (class_3532): only what this mod calls.
package net.minecraft;

public class class_3532 {
    /** clamp. */
    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }
}
