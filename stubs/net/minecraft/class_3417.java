// Stand-in for Minecraft's SoundEvents (class_3417): only what this mod calls.
package net.minecraft;

/**
 * The sounds the mod plays. The names list does not say which sounds these are; the ids below are
 * read from their use in the mod (the iron doors' open and close, the ticket machine purchase, the
 * sign's opening chime, the robbery alarm).
 */
public class class_3417 {
    public static final class_3414 field_14567 = of("block.iron_door.open");
    public static final class_3414 field_14819 = of("block.iron_door.close");
    public static final class_3414 field_14627 = of("entity.experience_orb.pickup");
    public static final class_6880<class_3414> field_14793 = entry(of("block.note_block.chime"));
    public static final class_3414 field_17265 = of("block.bell.use");

    private static class_3414 of(String path) { return new class_3414(new class_2960("minecraft", path)); }

    private static class_6880<class_3414> entry(class_3414 sound) {
        return new class_6880<>() {
            @Override public class_3414 comp_349() { return sound; }
            @Override public String toString() { return "Reference{" + sound + "}"; }
        };
    }
}
