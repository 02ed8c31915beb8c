// Stand-in for Minecraft's StatusEffects (class_1294): only what this mod calls.
package net.minecraft;

public class class_1294 {
    /** SPEED. */
    public static final class_1291 field_5904 = new class_1291("speed", true);
    /** SLOWNESS. */
    public static final class_1291 field_5909 = new class_1291("slowness", false);
    /** WEAKNESS. */
    public static final class_1291 field_5911 = new class_1291("weakness", false);
    /** GLOWING. */
    public static final class_1291 field_5912 = new class_1291("glowing", false);
}
