// Stand-in for Minecraft's BlockSoundGroup (class_2498): only what this mod calls.
package net.minecraft;

/** The sounds of a block's material; the stand-in keeps the name, volume and pitch. */
public class class_2498 {
    public static final class_2498 STONE = new class_2498("stone", 1.0f, 1.0f);
    /** WOOD */
    public static final class_2498 field_11547 = new class_2498("wood", 1.0f, 1.0f);

    public final String name;
    public final float volume;
    public final float pitch;

    public class_2498(String name, float volume, float pitch) {
        this.name = name;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** The sound played when a block of this group is placed. */
    public class_3414 getPlaceSound() { return new class_3414(new class_2960("minecraft", "block." + name + ".place")); }

    @Override public String toString() { return "BlockSoundGroup{" + name + "}"; }
}
