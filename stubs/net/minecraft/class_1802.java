// Stand-in for Minecraft's Items (class_1802): only what this mod calls.
package net.minecraft;

/** The vanilla items this mod (or the host) names, registered under their vanilla ids. */
public class class_1802 {
    /** AIR: the item of an empty stack. */
    public static final class_1792 field_8162 = register("air", new class_1792(new class_1792.class_1793()));
    /** WRITTEN_BOOK (the ATM receipt). */
    public static final class_1792 field_8360 = register("written_book", new class_1792(new class_1792.class_1793().maxCount(16)));
    /** Weapons the host can hand a player (a sword or an axe counts as a weapon for robberies). */
    public static final class_1792 IRON_SWORD = register("iron_sword", new class_1829(new class_1792.class_1793().maxCount(1)));
    public static final class_1792 IRON_AXE = register("iron_axe", new class_1743(new class_1792.class_1793().maxCount(1)));

    private static class_1792 register(String path, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, new class_2960("minecraft", path), item);
    }

    /** Forces the registrations above (called from {@link class_7923}). */
    static void bootstrap() { }
}
