// Stand-in for Minecraft's SoundCategory (class_3419): only what this mod calls.
package net.minecraft;

/** The sound categories; BLOCKS (field_15245) is the one the mod uses. */
public enum class_3419 {
    /**
     * Ordinal 0 here; the game's enum has four categories before BLOCKS.
     */
    field_15245("blocks");

    private final String name;

    class_3419(String name) { this.name = name; }

    public String getName() { return name; }

    @Override public String toString() { return name; }
}
