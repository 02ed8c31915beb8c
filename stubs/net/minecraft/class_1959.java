// Stand-in for Minecraft's Biome (class_1959): only what this mod calls.
package net.minecraft;

/** A biome; the stand-in world is all one biome, known by its registry key (minecraft:plains). */
public class class_1959 {
    /**
     * Minecraft's Biome holds no id of its own; this stub carries one.
     */
    private final class_2960 id;

    public class_1959(class_2960 id) { this.id = id; }

    public class_2960 getId() { return id; }

    @Override public String toString() { return "Biome{" + id + "}"; }
}
