// Stand-in for Minecraft's ModelPart (class_630): only what this mod calls.
package net.minecraft;

/** A model part, kept as the name of the layer it was baked from (there is no geometry). */
public class class_630 {
    private final String name;

    public class_630(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
