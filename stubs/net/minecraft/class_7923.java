// Stand-in for Minecraft's Registries (class_7923): only what this mod calls.
package net.minecraft;

/** The registries this mod registers into; each is a real id <-> value registry. */
public class class_7923 {
    public static final class_7922<class_2248> field_41175 = new class_2348<>("minecraft:air", class_7924.field_41254);
    public static final class_7922<class_1299<?>> field_41177 = new class_2348<>("minecraft:pig", class_7924.field_41266);
    public static final class_7922<class_1792> field_41178 = new class_2348<>("minecraft:air", class_7924.field_41197);
    public static final class_2378<class_2591<?>> field_41181 = new class_2370<>(class_7924.field_41255);
    public static final class_2378<class_1761> field_44687 = new class_2370<>(class_7924.field_44688);

    static {
        // The vanilla items the mod names (and air, the item of an empty stack) register themselves.
        class_1802.bootstrap();
    }
}
