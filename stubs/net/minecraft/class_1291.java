// Stand-in for Minecraft's StatusEffect (class_1291): only what this mod calls.
package net.minecraft;

/** A status effect type, known by name. */
public class class_1291 {
    private final String name;
    private final boolean beneficial;

    public class_1291(String name, boolean beneficial) {
        this.name = name;
        this.beneficial = beneficial;
    }

    /** isBeneficial. */
    public boolean method_5573() { return beneficial; }

    @Override public String toString() { return name; }
}
