// Stand-in for Minecraft's SwordItem (class_1829): only what this mod calls.
package net.minecraft;

/** A sword: a plain item here (the mod only checks for the class). */
public class class_1829 extends class_1792 {
    /**
     * No tool material or damage here.
     */
    public class_1829(class_1792.class_1793 settings) { super(settings); }
}
