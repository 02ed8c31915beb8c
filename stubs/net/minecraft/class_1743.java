// Stand-in for Minecraft's AxeItem (class_1743): only what this mod calls.
package net.minecraft;

/** An axe: a plain item here (the mod only checks for the class). */
public class class_1743 extends class_1792 {
    public class_1743(class_1792.class_1793 settings) { super(settings); }
}
