// Stand-in for Minecraft's MapColor (class_3620): only what this mod calls.
package net.minecraft;

/** A block's colour on maps: an id and an RGB colour (0xRRGGBB). */
public class class_3620 {
    public static final class_3620 CLEAR = new class_3620(0, 0);
    public static final class_3620 STONE_GRAY = new class_3620(11, 0x707070);
    /** OAK_TAN */
    public static final class_3620 field_15996 = new class_3620(13, 0x8F7748);
    /** IRON_GRAY */
    public static final class_3620 field_16005 = new class_3620(6, 0xA7A7A7);

    public final int id;
    /** color: 0xRRGGBB (0 for CLEAR, which maps show as nothing). */
    public final int field_16011;

    public class_3620(int id, int color) {
        this.id = id;
        this.field_16011 = color;
    }

    @Override public String toString() { return "MapColor{id=" + id + ", color=#" + String.format("%06X", field_16011) + "}"; }
}
