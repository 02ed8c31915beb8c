// Stand-in for Minecraft's VertexFormat (class_293): only what this mod calls.
package net.minecraft;

/** A vertex format, kept as its name. */
public class class_293 {
    private final String name;

    public class_293(String name) { this.name = name; }

    @Override public String toString() { return name; }

    /** DrawMode */
    public static enum class_5596 {
        /** QUADS */
        field_27382;
    }
}
