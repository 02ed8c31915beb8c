// Stand-in for Minecraft's EntityDimensions (class_4048): only what this mod calls.
package net.minecraft;

/** An entity's width and height. */
public class class_4048 {
    public final float width;
    public final float height;
    public final boolean fixed;

    public class_4048(float width, float height, boolean fixed) {
        this.width = width;
        this.height = height;
        this.fixed = fixed;
    }

    /** fixed(width, height). */
    public static class_4048 method_18385(float width, float height) { return new class_4048(width, height, true); }

    @Override public String toString() { return "EntityDimensions w=" + width + ", h=" + height; }
}
