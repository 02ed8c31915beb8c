// Stand-in for Minecraft's ShaderProgram (class_5944): only what this mod calls.
package net.minecraft;

/** A shader program, kept as its name. */
public class class_5944 {
    private final String name;

    public class_5944(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
