// Stand-in for Minecraft's DoubleBlockHalf (class_2756): only what this mod calls.
package net.minecraft;

/** The half of a two-block-tall block (a door): UPPER (field_12609) or LOWER (field_12607). */
public enum class_2756 {
    field_12609("upper"), field_12607("lower");

    private final String name;

    class_2756(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
